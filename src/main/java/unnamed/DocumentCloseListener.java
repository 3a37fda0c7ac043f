/*
 * Runs when a descriptor opened through the shared documents provider is closed. It releases the
 * held cache lock. When notify is set, it also reports a change for the file's parent directory to
 * the storage, and for the document id's URI to the content resolver.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.dalbelix.app.files.SharedDocumentsProvider;

import java.io.IOException;

public final class DocumentCloseListener implements ParcelFileDescriptor.OnCloseListener {
    public final SharedDocumentsProvider provider;
    public final CacheLock lock;
    public final boolean notify;
    public final ComplexColor root;
    public final String path;
    public final String documentId;

    public DocumentCloseListener(SharedDocumentsProvider provider, CacheLock lock, boolean notify, ComplexColor root, String path, String documentId) {
        this.provider = provider;
        this.lock = lock;
        this.notify = notify;
        this.root = root;
        this.path = path;
        this.documentId = documentId;
    }

    @Override
    public final void onClose(IOException e) {
        String[] projection = SharedDocumentsProvider.DOCUMENT_COLUMNS;
        // The lock is released first, whether or not the close reported an IOException.
        this.lock.close();
        if (this.notify) {
            SharedDocumentsProvider sharedDocumentsProvider = this.provider;
            SharedStorage storage = sharedDocumentsProvider.storage;
            // Storage is told about the parent path rather than the file itself, while the
            // resolver notification targets the document's own URI.
            String parentPath = SharedStorage.getParentPath(this.path);
            storage.notifyChildChanged(this.root, parentPath);
            sharedDocumentsProvider.getContext().getContentResolver().notifyChange(DocumentsContract.buildDocumentUri(SharedStorage.getAuthority(sharedDocumentsProvider.getContext()), this.documentId), null);
        }
    }
}
