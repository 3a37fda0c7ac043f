/*
 * Immutable description of one file or directory: its Uri, path, name, directory flag and size,
 * each set once by the constructor.
 */
package unnamed;

import android.net.Uri;

public final class FileInfo {
    public final Uri uri;
    public final String path;
    public final String name;
    public final boolean isDirectory;
    public final long size;

    public FileInfo(Uri uri, String path, String name, boolean isDirectory, long size) {
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.isDirectory = isDirectory;
        this.size = size;
    }
}
