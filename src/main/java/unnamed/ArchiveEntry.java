package unnamed;

import java.nio.file.attribute.FileTime;

/**
 * Mutable metadata for one tar entry. The type flag defaults to '0', the link target to "" and the
 * modification time to the moment of creation.
 */
public final class ArchiveEntry {
    public String name;
    public char type = '0';
    public long size;
    public String linkTarget = "";
    public int mode;
    public long uid;
    public long gid;
    public FileTime modifiedTime = FileTime.fromMillis(System.currentTimeMillis());

    public ArchiveEntry(String name) {
        this.name = name;
    }

    public final boolean isDirectory() {
        // Either type flag '5' or a trailing slash in the name makes the entry a directory.
        return type == '5' || name.endsWith("/");
    }
}
