/*
 * Immutable description of one listed document: its Uri, name, whether it is a directory, and its
 * size.
 */
package unnamed;

import android.net.Uri;

public final class DocumentEntry {
    public final Uri uri;
    public final String name;
    public final boolean isDirectory;
    public final long size;

    public DocumentEntry(Uri uri, String name, boolean isDirectory, long size) {
        this.uri = uri;
        this.name = name;
        this.isDirectory = isDirectory;
        this.size = size;
    }
}
