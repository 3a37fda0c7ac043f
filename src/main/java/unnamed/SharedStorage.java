/*
 * Manages per-identity directories under the app's files directory, guarding access with a static
 * in-process lock table and descriptor-based file handling. openDocument takes a shared lock
 * through acquireSharedLock, which checks the caller's identity against readIdentity, then walks
 * down to the identity's directory, optionally creating it and stamping it with writeMetadata, and
 * hands the lock and open handles to FileOperations. acquireLock is the exclusive counterpart: it
 * refuses while shared holders exist and lets only one thread own an entry. writeMetadata and
 * dupDescriptor work on descriptors obtained through openPath, and the static helpers validate
 * names, build keys and notify the documents provider of changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import com.dalbelix.app.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.HashMap;

public final class SharedStorage {
    /**
     * Holds the application context, so an instance does not keep a shorter-lived context such as
     * the one passed in alive.
     */
    public final Context appContext;
    /**
     * Keyed by identity key and guarded by synchronizing on the map itself; it is static, so every
     * SharedStorage instance sees the same lock states.
     */
    public static final HashMap lockTable = new HashMap<>();

    public SharedStorage(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The shared lock is taken first and, on success, passes to FileOperations together with
     * relativeRoot and the opened directory; on any failure every handle still open and the lock
     * are closed before the original exception is rethrown.
     */
    public final FileOperations openDocument(ComplexColor identity, boolean newDirectory) {
        try {
            CacheLock sharedLock = acquireSharedLock(identity);
            DirectoryHandle targetParent = null;
            DirectoryHandle relativeRoot = null;
            Exception failure;
            openFailed:
            {
                DirectoryHandle directory;
                try {
                    // Each step opens the next component relative to the current handle's path and
                    // closes the previous handle, so only one handle is held at a time; the middle
                    // component is identity.key.
                    relativeRoot = DirectoryHandle.open(appContext.getFilesDir().toPath());
                    String[] namespacePath = {
                            StringDecoder.decode(new byte[]{}, ""), identity.key, StringDecoder.decode(new byte[]{}, "")
                    };
                    for (String component : namespacePath) {
                        DirectoryHandle next = DirectoryHandle.open(relativeRoot.path().resolve(component));
                        relativeRoot.close();
                        relativeRoot = next;
                    }
                    // A duplicate descriptor lets targetParent walk further down while
                    // relativeRoot stays open for writeMetadata and FileOperations.
                    targetParent = new DirectoryHandle(dupDescriptor(relativeRoot.descriptor.getFileDescriptor(), OsConstants.O_RDONLY));
                    for (String component : ((StringDecoder.decode(new byte[]{}, "")) + identity.version + StringDecoder.decode(new byte[]{}, "")).split(StringDecoder.decode(new byte[]{}, ""))) {
                        DirectoryHandle next;
                        try {
                            next = DirectoryHandle.open(targetParent.path().resolve(component));
                        } catch (Exception e) {
                            // Any component of the version-derived path that cannot be opened is
                            // reported as the directory not being ready, not as the underlying I/O
                            // error.
                            throw new CopyException(R.string.shared_not_ready);
                        }
                        targetParent.close();
                        targetParent = next;
                    }
                    Path path2 = targetParent.path().resolve(StringDecoder.decode(new byte[]{}, ""));
                    // A concurrent creation between the exists check and createDirectory raises
                    // FileAlreadyExistsException, which is ignored because the directory then
                    // exists anyway.
                    if (newDirectory && !Files.exists(path2, LinkOption.NOFOLLOW_LINKS)) {
                        try {
                            Files.createDirectory(path2);
                            writeMetadata(relativeRoot, targetParent, path2, true);
                        } catch (FileAlreadyExistsException e2) {
                        }
                    }
                    String id = StringDecoder.decode(new byte[]{}, "");
                    // targetParent is closed only after the final directory is open; if this open
                    // throws, the cleanup below closes it instead.
                    directory = DirectoryHandle.open(targetParent.path().resolve(id));
                    targetParent.close();
                } catch (Exception exception) {
                    failure = exception;
                    break openFailed;
                }
                try {
                    return new FileOperations(this, identity, sharedLock, relativeRoot, directory);
                } catch (Exception exception) {
                    failure = exception;
                    // Moving the opened directory into targetParent makes the shared cleanup close
                    // it when the FileOperations constructor fails.
                    targetParent = directory;
                }
            }
            // Release every handle still held, then the lock, before rethrowing.
            if (targetParent != null) {
                try {
                    targetParent.close();
                } catch (Throwable th) {
                    if (relativeRoot != null) {
                        try {
                            relativeRoot.close();
                        } catch (Throwable th2) {
                            sharedLock.close();
                            throw th2;
                        }
                    }
                    sharedLock.close();
                    throw th;
                }
            }
            if (relativeRoot != null) {
                try {
                    relativeRoot.close();
                } catch (Throwable th3) {
                    sharedLock.close();
                    throw th3;
                }
            }
            sharedLock.close();
            throw failure;
        } catch (Throwable th) {
            // sneakyThrow lets checked exceptions leave this method without a throws clause.
            throw sneakyThrow(th);
        }
    }

    /**
     * Fails with files_busy while an exclusive owner holds the key, and with
     * shared_identity_changed when the stored token or version differs from the caller's; only
     * then is sharedCount incremented, all under the lockTable monitor.
     */
    public final CacheLock acquireSharedLock(ComplexColor originalIdentity) throws CopyException {
        CacheLock cacheLock;
        synchronized (lockTable) {
            // The factory passed to computeIfAbsent supplies the state only for a key not yet in
            // the table; later calls reuse the same entry.
            LockState current = (LockState) lockTable.computeIfAbsent(originalIdentity.key, new CodecSortKey((byte) 7));
            if (current.owner != null) {
                throw new CopyException(R.string.files_busy);
            }
            ComplexColor latestIdentity = readIdentity(originalIdentity.key);

            if (!latestIdentity.token.equals(originalIdentity.token) || latestIdentity.version != originalIdentity.version) {
                throw new CopyException(R.string.shared_identity_changed);
            }
            current.sharedCount++;
            cacheLock = new CacheLock(current, false);
        }
        return cacheLock;
    }

    /**
     * Rebuilds the current identity from the VM registry and preferences; a missing VM for hwKey
     * is treated as a changed identity.
     */
    public final ComplexColor readIdentity(String hwKey) throws CopyException {
        Context context = appContext;

        DeviceProfile vm = VmManager.getInstance(context).getVm(hwKey);

        if (vm == null) {
            throw new CopyException(R.string.shared_identity_changed);
        }
        String key = vm.uniqueId;
        String token = vm.token;
        SharedPreferences sharedPrefs = context.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);

        // A key never stored in preferences yields version 100, so a caller holding version 100
        // matches in acquireSharedLock.
        int version = sharedPrefs.getInt(hwKey, 100);
        return new ComplexColor(key, version, token);
    }

    /**
     * Writes a metadata record with the target's file type and mode at offset 12, fixes the
     * target's permissions, and stores the record as an extended attribute, or as a side file
     * named after the target's device and inode when attributes are refused.
     */
    public static void writeMetadata(DirectoryHandle relativeRoot, DirectoryHandle directoryRoot, Path targetPath, boolean isDirectory) throws ErrnoException, IOException {
        byte[] readOrCreateMetadata = CompatUtils.readOrCreateMetadata(relativeRoot.path(), directoryRoot.path());
        ByteBuffer wrap = ByteBuffer.wrap(readOrCreateMetadata);

        // 504 is 0770 octal and 432 is 0660 octal, so directories get owner and group rwx and
        // files owner and group rw; the int is written little-endian at byte 12.
        wrap.order(ByteOrder.LITTLE_ENDIAN).putInt(12, isDirectory ? OsConstants.S_IFDIR | 504 : OsConstants.S_IFREG | 432);
        int flags = OsConstants.O_RDWR;
        if (isDirectory) {
            // Directories are opened read-only because a directory cannot be opened for writing.
            flags = OsConstants.O_RDONLY;
        }
        ParcelFileDescriptor openPath = openPath(targetPath, flags, 0);
        try {
            StructStat fstat = Os.fstat(openPath.getFileDescriptor());
            // openPath uses O_NOFOLLOW, and this check makes sure the object opened is really of
            // the expected kind before its mode is changed.
            if (isDirectory ? !OsConstants.S_ISDIR(fstat.st_mode) : !OsConstants.S_ISREG(fstat.st_mode)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            }
            Os.fchmod(openPath.getFileDescriptor(), isDirectory ? 504 : 432);
            String fdPath = StringDecoder.decode(new byte[]{}, "") + openPath.getFd();
            // The side-file name uses getFileKey, so it follows the inode even if the entry is
            // later renamed.
            Path resolve = relativeRoot.path().resolve(StringDecoder.decode(new byte[]{}, "").concat(getFileKey(fstat)));
            try {
                Os.setxattr(fdPath, StringDecoder.decode(new byte[]{}, ""), readOrCreateMetadata, 0);
                // Once the attribute is stored, any side file from an earlier fallback is removed
                // so only one copy of the metadata exists.
                Files.deleteIfExists(resolve);
            } catch (ErrnoException e) {
                // Without extended attribute support the metadata goes to a side file instead.
                int errno = e.errno;
                if (errno == OsConstants.EOPNOTSUPP || errno == OsConstants.EACCES || errno == OsConstants.EPERM) {
                    Files.createDirectories(resolve.getParent());
                    Files.write(resolve, readOrCreateMetadata);
                } else {
                    throw e;
                }
            }
        } catch (Throwable th) {
            if (openPath != null) {
                try {
                    openPath.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        // Reached only on success; the catch above closes the descriptor on every failure path.
        openPath.close();
    }

    /**
     * An empty first part returns the second unchanged, so joining onto the root adds no leading
     * separator.
     */
    public static String joinPath(String str, String str2) {
        if (str.isEmpty()) {
            return str2;
        }
        return new StringBuilder(str).append(StringDecoder.decode(new byte[]{}, "")).append(str2).toString();
    }

    /**
     * Device and inode are rendered as unsigned hex joined by a separator; st_dev 64768 and st_ino
     * 255 give "fd00" and "ff" around it.
     */
    public static String getFileKey(StructStat structStat) {
        return Long.toUnsignedString(structStat.st_dev, 16) + StringDecoder.decode(new byte[]{}, "") + Long.toUnsignedString(structStat.st_ino, 16);
    }

    /**
     * Character 47 is '/'; "a/b/c" gives "a/b", and a name without a slash gives the empty string.
     */
    public static String getParentPath(String str) {
        int lastIndexOf = str.lastIndexOf(47);
        return lastIndexOf < 0 ? "" : str.substring(0, lastIndexOf);
    }

    /**
     * O_NONBLOCK keeps the open from stalling on objects such as FIFOs; the raw descriptor is
     * always closed in the finally block, so the caller owns only the returned duplicate.
     */
    public static ParcelFileDescriptor openPath(Path path, int flags, int mode) throws ErrnoException {
        // 0x80000 is O_CLOEXEC
        FileDescriptor open = Os.open(path.toString(), 0x80000 | flags | OsConstants.O_NOFOLLOW | OsConstants.O_NONBLOCK, mode);
        try {
            return dupDescriptor(open, flags);
        } finally {
            Os.close(open);
        }
    }

    /**
     * Returns a new descriptor the caller must close; on R and later it is the plain duplicate
     * marked close-on-exec, on older releases it is reopened through the descriptor's path with
     * the access mode taken from flags.
     */
    public static ParcelFileDescriptor dupDescriptor(FileDescriptor fileDescriptor, int flags) {
        try {
            ParcelFileDescriptor dup = ParcelFileDescriptor.dup(fileDescriptor);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    FileDescriptor fileDescriptor2 = dup.getFileDescriptor();
                    int command = OsConstants.F_SETFD;
                    int flag = OsConstants.FD_CLOEXEC;
                    FdFlags.setCloseOnExec(fileDescriptor2);
                    return dup;
                }
                // Older releases: reopen through the fd path so the new descriptor gets the requested mode.
                int mode = Os.fstat(dup.getFileDescriptor()).st_mode;
                // Only regular files and directories may be reopened this way.
                if (!OsConstants.S_ISREG(mode) && !OsConstants.S_ISDIR(mode)) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }
                // Masking with O_ACCMODE isolates the access bits: O_RDONLY maps to
                // MODE_READ_ONLY, O_WRONLY to MODE_WRITE_ONLY and O_RDWR to MODE_READ_WRITE.
                int accessMode = flags & OsConstants.O_ACCMODE;
                int parcelMode = accessMode == OsConstants.O_RDWR ? ParcelFileDescriptor.MODE_READ_WRITE
                        : accessMode == OsConstants.O_WRONLY ? ParcelFileDescriptor.MODE_WRITE_ONLY
                        : ParcelFileDescriptor.MODE_READ_ONLY;
                try {
                    return ParcelFileDescriptor.open(new File(StringDecoder.decode(new byte[]{}, "") + dup.getFd()), parcelMode);
                } finally {
                    dup.close();
                }
            } catch (Exception th) {
                dup.close();
                throw th;
            }
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    /**
     * The authority is the package name followed by a fixed suffix, and the notify methods build
     * their URIs from it.
     */
    public static String getAuthority(Context context) {
        StringBuilder builder = new StringBuilder().append(context.getPackageName());
        return ByteStrings.appendDecoded(new byte[]{}, "", builder);
    }

    /**
     * With no slash lastIndexOf returns -1, so the whole string is returned.
     */
    public static String getFileName(String str) {
        return str.substring(str.lastIndexOf(47) + 1);
    }

    /**
     * Null or more than 4096 characters fall through to the throw at the end; an empty path is
     * accepted, and anything else is split and checked segment by segment.
     */
    public static void validatePath(String str) {
        if (str == null || str.length() > 4096) {
        } else if (str.isEmpty()) {
            return;
        } else {
            // The -1 limit keeps trailing empty segments, so a trailing or doubled separator
            // produces an empty name that validateName rejects.
            for (String str2 : str.split(StringDecoder.decode(new byte[]{30}, ""), -1)) {
                validateName(str2);
            }
            return;
        }
        WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
    }

    public static void validateName(String str) {
        // The byte limit counts UTF-8 bytes, so 100 three-byte characters make 300 bytes and are
        // rejected although only 100 characters long.
        if (str == null || str.isEmpty() || str.equals(StringDecoder.decode(new byte[]{}, "")) || str.equals(StringDecoder.decode(new byte[]{}, "")) || str.startsWith(StringDecoder.decode(new byte[]{}, "")) || str.matches(StringDecoder.decode(new byte[]{}, "")) || str.getBytes(StandardCharsets.UTF_8).length > 240) {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Exclusive lock: fails while any shared holder exists or another thread owns the key; the
     * owning thread may acquire it again, which raises exclusiveCount.
     */
    public static CacheLock acquireLock(String str) throws CopyException {
        CacheLock lock;
        synchronized (lockTable) {
            LockState state = (LockState) lockTable.computeIfAbsent(str, new CodecSortKey((byte) 8));
            if (state.sharedCount != 0 || (state.owner != null && state.owner != Thread.currentThread())) {
                throw new CopyException(R.string.shared_in_use);
            }
            state.owner = Thread.currentThread();
            state.exclusiveCount++;
            lock = new CacheLock(state, true);
        }
        return lock;
    }

    public static void notifyRootsChanged(Context context) {
        context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(getAuthority(context)), null);
    }

    /**
     * documentIdFor turns the child path into this identity's document id, and observers of that
     * document's children are notified.
     */
    public final void notifyChildChanged(ComplexColor identity, String str) {
        Context context = this.appContext;
        context.getContentResolver().notifyChange(DocumentsContract.buildChildDocumentsUri(getAuthority(context), identity.documentIdFor(str)), null);
    }

    /**
     * The unchecked cast to T lets any throwable escape without a throws clause, and the
     * RuntimeException return type lets callers write "throw sneakyThrow(th)" so the compiler sees
     * the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
