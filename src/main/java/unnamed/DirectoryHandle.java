/*
 * Wraps a read-only descriptor that is checked to refer to a directory. open verifies it with
 * fstat, path builds a Path from the descriptor number, and close releases it. The handle owns the
 * descriptor once open returns.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.Closeable;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class DirectoryHandle implements Closeable {
    public final ParcelFileDescriptor descriptor;

    public DirectoryHandle(ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static DirectoryHandle open(Path path) {
        try {
            ParcelFileDescriptor directory = SharedStorage.openPath(path, OsConstants.O_RDONLY, 0);
            try {
                // A non-directory raises ENOTDIR, with the path string as the function name.
                if (!OsConstants.S_ISDIR(Os.fstat(directory.getFileDescriptor()).st_mode)) {
                    throw new ErrnoException(path.toString(), OsConstants.ENOTDIR);
                }
            } catch (Throwable th) {
                // After a failed check the descriptor is closed before rethrowing, so it is not
                // leaked; only on success does ownership pass to the handle.
                directory.close();
                throw th;
            }
            return new DirectoryHandle(directory);
        } catch (Throwable th) {
            // Checked exceptions such as ErrnoException propagate unchanged without being
            // declared.
            throw sneakyThrow(th);
        }
    }

    public final Path path() {
        // The path is built from the descriptor number, so it refers to the directory only while
        // this handle stays open.
        return Paths.get(StringDecoder.decode(new byte[]{}, "") + descriptor.getFd());
    }

    @Override
    public final void close() {
        try {
            descriptor.close();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
