/*
 * Value object pairing two ints (minor, major) with a file size and modification time. It compares
 * field by field and is stored as a fixed 24-byte big-endian record in the order minor, major,
 * size, time, which read parses back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class FileStamp {

    public FileStamp(final int minor, final int major, final long fileSize, final long modifiedTime) {
        this.minor = minor;
        this.major = major;
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
    }

    public final int minor, major;
    public final long modifiedTime, fileSize;

    public final void write(final File file) throws IOException {
        // Any existing file is removed before the new record is written in full.
        file.delete();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(minor);
            out.writeInt(major);
            out.writeLong(fileSize);
            out.writeLong(modifiedTime);
        }
    }

    /**
     * A file shorter than 24 bytes ends in an EOFException; bytes past the first 24 are ignored.
     */
    public static FileStamp read(final File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return new FileStamp(in.readInt(), in.readInt(), in.readLong(), in.readLong());
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof FileStamp)) {
            return false;
        }
        final FileStamp file = (FileStamp) o;
        // All four fields must match. hashCode combines the same four fields, so equal stamps hash
        // equally.
        return minor == file.minor && fileSize == file.fileSize && major == file.major && modifiedTime == file.modifiedTime;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(major, fileSize, minor, modifiedTime);
    }

}
