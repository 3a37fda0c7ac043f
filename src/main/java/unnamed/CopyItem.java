/*
 * Snapshot of one file's stat result: directory flag, size, a key from SharedStorage.getFileKey
 * and the modification time.
 */
package unnamed;

import android.system.OsConstants;
import android.system.StructStat;

public final class CopyItem {
    public final String name;
    public final String path;
    public final boolean isDirectory;
    public final long size;
    public final String key;
    public final Long lastModified;

    public CopyItem(String name, String path, StructStat stat) {
        this.name = name;
        this.path = path;
        this.isDirectory = OsConstants.S_ISDIR(stat.st_mode);
        this.size = stat.st_size;
        this.key = SharedStorage.getFileKey(stat);
        // st_mtime is in seconds, so multiplying by 1000 gives milliseconds: 12 becomes 12000.
        this.lastModified = stat.st_mtime * 1000L;
    }
}
