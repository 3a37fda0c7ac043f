/*
 * Immutable record that pairs a DocumentEntry with its path and its parent id string.
 */
package unnamed;

public final class FileEntry {
    public final DocumentEntry entry;
    public final String path;
    public final String parentId;

    public FileEntry(DocumentEntry entry, String path, String parentId) {
        this.entry = entry;
        this.path = path;
        this.parentId = parentId;
    }
}
