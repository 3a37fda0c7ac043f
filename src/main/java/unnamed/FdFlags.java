/*
 * Sets FD_CLOEXEC on a descriptor. F_SETFD replaces all descriptor flags with this one. Any
 * failure, including a checked ErrnoException, is rethrown unchanged through a generic cast that
 * needs no throws clause.
 */
package unnamed;

import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;

public final class FdFlags {
    public static void setCloseOnExec(FileDescriptor descriptor) {
        try {
            Os.fcntlInt(descriptor, OsConstants.F_SETFD, OsConstants.FD_CLOEXEC);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
