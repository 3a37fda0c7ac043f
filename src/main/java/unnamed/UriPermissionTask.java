package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Mode 0: takes a persistable grant on a Uri if none is held yet, exports the channel's entries into it
//         and releases the grant again if it was taken here.
// Mode 1: deletes the given items and reports progress and failures to the copier's listener.
public final class UriPermissionTask implements Runnable {
	public final SearchViewModel host;
	public final ComplexColor handler;
	public final Comparable key;
	public final CancellationSignal cancelSignal;
	public final Object data;
	public final byte mode; // 0 = export to a Uri, 1 = delete items

	// mode 0 constructor
	public UriPermissionTask(SearchViewModel host, Uri uri, ComplexColor handler, ShareRequest channel, CancellationSignal cancelSignal) {
		mode = 0;
		this.host = host;
		key = uri;
		this.handler = handler;
		data = channel;
		this.cancelSignal = cancelSignal;
	}

	// mode 1 constructor
	public UriPermissionTask(SearchViewModel host, ComplexColor handler, String sourceKey, CancellationSignal cancelSignal, ArrayList items) {
		mode = 1;
		this.host = host;
		this.handler = handler;
		key = sourceKey;
		this.cancelSignal = cancelSignal;
		data = items;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				Uri uri = (Uri) key;
				ComplexColor handler = this.handler;
				ShareRequest channel = (ShareRequest) data;
				CancellationSignal cancelSignal = this.cancelSignal;
				Context appContext = host.appContext;

				// true only when the grant was taken here and has to be released afterwards
				boolean persistedGranted = false;
				try {
					List<UriPermission> persisted =
							appContext.getContentResolver().getPersistedUriPermissions();
					boolean alreadyPersisted = false;
					for (UriPermission perm : persisted) {
						if (uri.equals(perm.getUri())) {
							alreadyPersisted = true;
							break;
						}
					}
					if (!alreadyPersisted) {
						appContext.getContentResolver().takePersistableUriPermission(
								uri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						persistedGranted = true;
					}
				} catch (RuntimeException ignored) {
					// taking the grant is best-effort
				}

				try {
					String label = channel.label;
					ProviderAccessor pa = new ProviderAccessor(host, (byte) 1);
					DocumentCopier copier = new DocumentCopier(
							appContext,
							handler,
							label,
							cancelSignal,
							pa);
					copier.exportToTree(channel.entries, uri);
				} finally {
					if (persistedGranted) {
						try {
							appContext.getContentResolver().releasePersistableUriPermission(
									uri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						} catch (RuntimeException ignored) {
							// ignore — permission revocation is best-effort
						}
					}
				}
				return;

			case 1:
				String sourceKey = (String) key;
				@SuppressWarnings("unchecked")
				ArrayList<CopyItem> items = (ArrayList<CopyItem>) data;
				Application app = host.appContext;

				ProviderAccessor providerAccessor = new ProviderAccessor(host, (byte) 0);
				ComplexColor deleteHandler = this.handler;
				CancellationSignal deleteCancelSignal = this.cancelSignal;
				DocumentCopier deleter = new DocumentCopier(
						app,
						deleteHandler,
						sourceKey,
						deleteCancelSignal,
						providerAccessor);

				ArrayList failures = deleter.failures;
				deleter.completed = true;
				deleter.scanning = false;

				// Deduplicate entries by path, keeping their order
				Map<String, CopyItem> uniqueItems = new LinkedHashMap<>();
				for (CopyItem item : items) {
					uniqueItems.put(item.path, item);
				}
				List<CopyItem> itemList = new ArrayList<>(uniqueItems.values());

				// Count directories and files
				for (CopyItem item : itemList) {
					if (item.isDirectory) {
						deleter.directoryCount++;
					} else {
						deleter.fileCount++;
					}
				}
				deleter.reportProgress(true);

				try (FileOperations treeDeleter = deleter.paths.openDocument(deleter.target, false)) {
					for (CopyItem item : itemList) {
						deleter.signal.throwIfCanceled();
						deleter.currentName = item.path;
						try {
							treeDeleter.deleteChecked(item);
							deleter.copiedCount++;
						} catch (Exception e) {
							Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + item.path, e);
							failures.add(new CopyFailure(DocumentCopier.deleteErrorResource(e), item.path));
						}
						deleter.processedCount++;
						deleter.reportProgress(false);
					}
				} catch (OperationCanceledException e) {
					// cancelled — treat as done
				} catch (Exception deleteErr) {
					Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), deleteErr);
					// every item not yet processed counts as failed
					for (int index = deleter.processedCount; index < itemList.size(); index++) {
						failures.add(new CopyFailure(DocumentCopier.deleteErrorResource(deleteErr), itemList.get(index).path));
					}
				}

				ProgressUpdate finalUpdate = new ProgressUpdate(deleter, false);
				deleter.listener.accept(finalUpdate);
				return;
		}
	}
}
