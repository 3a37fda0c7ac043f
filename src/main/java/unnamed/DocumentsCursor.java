/*
 * A MatrixCursor that also stops its change observer when closed.
 */
package unnamed;

import android.database.MatrixCursor;

public final class DocumentsCursor extends MatrixCursor {
    public final DocumentsChangeObserver observer;

    public DocumentsCursor(String[] projection, DocumentsChangeObserver observer) {
        super(projection);
        this.observer = observer;
    }

    @Override
    public final void close() {
        // Watching stops before the cursor releases its rows, so closing the cursor always ends
        // observation.
        observer.stopWatching();
        super.close();
    }
}
