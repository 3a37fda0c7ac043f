// Stand-in for the Linux file calls of android.system.Os (open of files and folders, stat with device and inode, close, fcntl, chmod, links, fsync) on the JVM's file system, shadowing Os's static methods; it keeps no extended attributes.
package android.system;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Os.class)
public final class ShadowOs {
    public static final class Open {
        public final Path path;
        public final RandomAccessFile file;
        public final boolean writable;
        public final int number;

        Open(Path path, RandomAccessFile file, boolean writable, int number) {
            this.path = path;
            this.file = file;
            this.writable = writable;
            this.number = number;
        }
    }

    public static final Map<FileDescriptor, Open> table = new IdentityHashMap<>();
    /**
     * Descriptor numbers start at 3 and only count up, never reused after close, unlike Linux,
     * which hands out the lowest free number.
     */
    private static int lastNumber = 2;

    public static synchronized FileDescriptor register(Path path, boolean writable) throws ErrnoException {
        try {
            RandomAccessFile file = Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS) ? null
                    : new RandomAccessFile(path.toFile(), writable ? "rw" : "r");
            FileDescriptor fd = file == null ? new FileDescriptor() : file.getFD();
            table.put(fd, new Open(path, file, writable, ++lastNumber));
            return fd;
        } catch (IOException e) {
            throw errno("open", e);
        }
    }

    public static synchronized Open lookup(FileDescriptor fd) throws ErrnoException {
        Open open = table.get(fd);
        if (open == null) throw new ErrnoException("fd", OsConstants.EBADF);
        return open;
    }

    @Implementation
    public static void close(FileDescriptor fd) throws ErrnoException {
        Open open;
        synchronized (ShadowOs.class) {
            open = table.remove(fd);
        }
        if (open == null) throw new ErrnoException("close", OsConstants.EBADF);
        try {
            if (open.file != null) open.file.close();
        } catch (IOException e) {
            throw errno("close", e);
        }
    }

    @Implementation
    protected static FileDescriptor open(String name, int flags, int mode) throws ErrnoException {
        Path path = Paths.get(name);
        boolean exists = Files.exists(path, LinkOption.NOFOLLOW_LINKS);
        if ((flags & OsConstants.O_CREAT) != 0 && (flags & OsConstants.O_EXCL) != 0 && exists) {
            throw new ErrnoException("open", OsConstants.EEXIST);
        }
        if ((flags & OsConstants.O_NOFOLLOW) != 0 && Files.isSymbolicLink(path)) {
            throw new ErrnoException("open", OsConstants.ELOOP);
        }
        if (!exists && (flags & OsConstants.O_CREAT) != 0) {
            try {
                Files.createFile(path);
                // The mode is applied as given, with no umask taken off, unlike Linux open.
                Files.setPosixFilePermissions(path, permissions(mode));
            } catch (IOException e) {
                throw errno("open", e);
            }
        } else if (!Files.exists(path)) {
            throw new ErrnoException("open", OsConstants.ENOENT);
        }
        boolean writable = (flags & OsConstants.O_ACCMODE) != OsConstants.O_RDONLY;
        if (writable && Files.isDirectory(path)) {
            throw new ErrnoException("open", OsConstants.EISDIR);
        }
        FileDescriptor fd = register(path, writable);
        if ((flags & OsConstants.O_TRUNC) != 0 && writable) {
            try {
                lookup(fd).file.setLength(0);
            } catch (IOException e) {
                throw errno("open", e);
            }
        }
        return fd;
    }

    @Implementation
    protected static StructStat stat(String name) throws ErrnoException {
        return stat(Paths.get(name), true);
    }

    @Implementation
    protected static StructStat lstat(String name) throws ErrnoException {
        return stat(Paths.get(name), false);
    }

    @Implementation
    protected static StructStat fstat(FileDescriptor fd) throws ErrnoException {
        return stat(lookup(fd).path, true);
    }

    @Implementation
    protected static int fcntlInt(FileDescriptor fd, int cmd, int arg) throws ErrnoException {
        // Any command and argument give 0 once the descriptor is known, unlike a real fcntl, which
        // acts on the command.
        lookup(fd);
        return 0;
    }

    @Implementation
    protected static void fchmod(FileDescriptor fd, int mode) throws ErrnoException {
        chmod(lookup(fd).path.toString(), mode);
    }

    @Implementation
    protected static void chmod(String name, int mode) throws ErrnoException {
        try {
            Files.setPosixFilePermissions(Paths.get(name), permissions(mode));
        } catch (IOException e) {
            throw errno("chmod", e);
        }
    }

    @Implementation
    protected static void fsync(FileDescriptor fd) throws ErrnoException {
        Open open = lookup(fd);
        try {
            // A folder has no file behind it, so fsync on one does nothing here.
            if (open.file != null) open.file.getFD().sync();
        } catch (IOException e) {
            throw errno("fsync", e);
        }
    }

    @Implementation
    protected static void setxattr(String name, String key, byte[] value, int flags) throws ErrnoException {
        // Extended attributes always fail with EOPNOTSUPP here, unlike Android, which reads and
        // writes them where the file system supports them.
        throw new ErrnoException("setxattr", OsConstants.EOPNOTSUPP);
    }

    @Implementation
    protected static byte[] getxattr(String name, String key) throws ErrnoException {
        throw new ErrnoException("getxattr", OsConstants.EOPNOTSUPP);
    }

    @Implementation
    protected static String[] listxattr(String name) throws ErrnoException {
        throw new ErrnoException("listxattr", OsConstants.EOPNOTSUPP);
    }

    @Implementation
    protected static void link(String oldPath, String newPath) throws ErrnoException {
        try {
            Files.createLink(Paths.get(newPath), Paths.get(oldPath));
        } catch (IOException e) {
            throw errno("link", e);
        }
    }

    @Implementation
    protected static void symlink(String target, String linkPath) throws ErrnoException {
        try {
            Files.createSymbolicLink(Paths.get(linkPath), Paths.get(target));
        } catch (IOException e) {
            throw errno("symlink", e);
        }
    }

    @Implementation
    protected static String readlink(String name) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(name)).toString();
        } catch (IOException e) {
            throw errno("readlink", e);
        }
    }

    private static StructStat stat(Path path, boolean follow) throws ErrnoException {
        try {
            Map<String, Object> a = follow ? Files.readAttributes(path, "unix:*")
                    : Files.readAttributes(path, "unix:*", LinkOption.NOFOLLOW_LINKS);
            return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"),
                    (Integer) a.get("nlink"), (Integer) a.get("uid"), (Integer) a.get("gid"), (Long) a.get("rdev"),
                    (Long) a.get("size"), seconds(a.get("lastAccessTime")), seconds(a.get("lastModifiedTime")),
                    seconds(a.get("ctime")), 4096, ((Long) a.get("size") + 511) / 512);
        } catch (IOException e) {
            throw errno("stat", e);
        }
    }

    private static long seconds(Object time) {
        return ((FileTime) time).toMillis() / 1000;
    }

    private static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> set = new HashSet<>();
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < 9; i++) {
            if ((mode & (0400 >> i)) != 0) set.add(all[i]);
        }
        return set;
    }

    private static ErrnoException errno(String call, IOException e) {
        int errno = e instanceof NoSuchFileException ? OsConstants.ENOENT
                : e instanceof FileAlreadyExistsException ? OsConstants.EEXIST
                : e instanceof AccessDeniedException ? OsConstants.EACCES
                : e instanceof NotDirectoryException ? OsConstants.ENOTDIR
                : e instanceof DirectoryNotEmptyException ? OsConstants.ENOTEMPTY
                : e instanceof FileSystemLoopException ? OsConstants.ELOOP : OsConstants.EIO;
        ErrnoException error = new ErrnoException(call, errno);
        error.initCause(e);
        return error;
    }
}
