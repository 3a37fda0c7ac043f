package android.system;

import java.io.FileDescriptor;
import java.io.IOException;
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
import org.robolectric.shadows.ShadowLinux;

/** Stand-in for the stat calls of libcore's Linux under Robolectric: real modes, owners and inodes of this machine's files, ENOENT for missing ones, directories opened read-only. */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowLinuxStat extends ShadowLinux {
    private static final Map<FileDescriptor, String> opened = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    @Implementation
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        Path file = Paths.get(path);
        if ((flags & OsConstants.O_NOFOLLOW) != 0 && Files.isSymbolicLink(file)) {
            throw new ErrnoException("open", OsConstants.ELOOP);
        }
        FileDescriptor descriptor = Files.isDirectory(file) && (flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY
                ? new FileDescriptor() : super.open(path, flags, mode);
        opened.put(descriptor, path);
        return descriptor;
    }

    @Override
    @Implementation
    public StructStat stat(String path) throws ErrnoException {
        return stat(Paths.get(path));
    }

    @Override
    @Implementation
    protected StructStat lstat(String path) throws ErrnoException {
        return stat(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
    }

    @Override
    @Implementation
    protected StructStat fstat(FileDescriptor descriptor) throws ErrnoException {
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
