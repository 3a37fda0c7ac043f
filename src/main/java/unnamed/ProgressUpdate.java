/*
 * Snapshot of a DocumentCopier's progress, taken once when the object is built.
 */
package unnamed;

import java.util.ArrayList;

public final class ProgressUpdate {
    public final boolean scanning;
    public final int scanCount;
    public final int processedCount;
    public final String currentName;
    public final boolean active;
    public final ArrayList items;
    public final boolean saveFailures;
    public final boolean deleteFailures;

    public ProgressUpdate(DocumentCopier copier, boolean active) {
        this.scanning = copier.scanning;
        this.scanCount = copier.scanCount;
        this.processedCount = copier.processedCount;
        this.currentName = copier.currentName;
        this.active = active;
        // The failures list is copied, so later changes to the copier's list do not change this
        // snapshot.
        this.items = new ArrayList(copier.failures);
        // saveFailures is taken from running, and deleteFailures from completed.
        this.saveFailures = copier.running;
        this.deleteFailures = copier.completed;
    }
}
