/*
 * Watches a filesystem path for creation, deletion, moves and finished writes. On any such event
 * it tells the provider's content resolver that the given uri changed, ignoring which event
 * occurred and which file it concerned.
 */
package unnamed;

import android.net.Uri;
import android.os.FileObserver;

import com.dalbelix.app.files.SharedDocumentsProvider;

public final class DocumentsChangeObserver extends FileObserver {
	public final Uri uri;
	public final SharedDocumentsProvider provider;

	public DocumentsChangeObserver(SharedDocumentsProvider provider, String path, Uri uri) {
		super(path, CREATE | DELETE | DELETE_SELF | MOVE_SELF | MOVED_FROM | MOVED_TO | CLOSE_WRITE);
		this.uri = uri;
		this.provider = provider;
	}

	@Override
	public final void onEvent(int event, String path) {
		this.provider.getContext().getContentResolver().notifyChange(this.uri, null);
	}
}
