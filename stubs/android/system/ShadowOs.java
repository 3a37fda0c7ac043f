package android.system;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the file calls of android.system.Os under Robolectric: open and stat on this machine's files with their real modes, owners and inodes, ENOENT and ELOOP as Linux gives them. */
@Implements(Os.class)
public final class ShadowOs {
    private static final Map<FileDescriptor, String> opened = Collections.synchronizedMap(new WeakHashMap<>());

    @Implementation
    protected static FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        Path file = Paths.get(path);
        if ((flags & OsConstants.O_NOFOLLOW) != 0 && Files.isSymbolicLink(file)) {
            throw new ErrnoException("open", OsConstants.ELOOP);
        }
        FileDescriptor descriptor;
        boolean readOnly = (flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY;
        if (Files.isDirectory(file) && readOnly) {
            descriptor = new FileDescriptor();
        } else if (readOnly && !Files.exists(file)) {
            throw new ErrnoException("open", OsConstants.ENOENT);
        } else {
            try {
                descriptor = new RandomAccessFile(path, readOnly ? "r" : "rw").getFD();
            } catch (FileNotFoundException e) {
                throw new ErrnoException("open", OsConstants.EACCES);
            } catch (IOException e) {
                throw new ErrnoException("open", OsConstants.EIO);
            }
        }
        opened.put(descriptor, path);
        return descriptor;
    }

    @Implementation
    protected static StructStat stat(String path) throws ErrnoException {
        return stat(Paths.get(path));
    }

    @Implementation
    protected static StructStat lstat(String path) throws ErrnoException {
        return stat(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
    }

    @Implementation
    protected static StructStat fstat(FileDescriptor descriptor) throws ErrnoException {
        String path = opened.get(descriptor);
        if (path == null) throw new ErrnoException("fstat", OsConstants.EBADF);
        return stat(Paths.get(path));
    }

    private static StructStat stat(Path path, LinkOption... options) throws ErrnoException {
        try {
            Map<String, Object> a = Files.readAttributes(path, "unix:*", options);
            return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"),
                    ((Integer) a.get("nlink")).longValue(), (Integer) a.get("uid"), (Integer) a.get("gid"),
                    (Long) a.get("rdev"), (Long) a.get("size"), seconds(a.get("lastAccessTime")),
                    seconds(a.get("lastModifiedTime")), seconds(a.get("ctime")), 4096L, ((Long) a.get("size") + 511) / 512);
        } catch (NoSuchFileException missing) {
            throw new ErrnoException("stat", OsConstants.ENOENT);
        } catch (FileSystemException denied) {
            throw new ErrnoException("stat", OsConstants.EACCES);
        } catch (IOException failed) {
            throw new ErrnoException("stat", OsConstants.EIO);
        }
    }

    private static long seconds(Object time) {
        return ((FileTime) time).toMillis() / 1000;
    }
}
