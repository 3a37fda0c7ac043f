/*
 * Three unrelated callbacks share one class, and each method casts the untyped fields to its own
 * types. run copies a file opened through SharedStorage into a content Uri and returns TRUE.
 * onResult clears a restorer's requesting flag, starts the camera manager's service for a host
 * activity, then runs a follow-up. reportProgress throttles progress updates posted to a load
 * session's handler. An instance works only with the method its fields were built for, and any
 * other method fails its casts.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.io.IOException;

// Shared implementation of several callbacks; what the three fields hold depends on the method used.
public final class FileCopyTask implements PermissionResultCallback, ResultConsumer {
    /**
     * For run the fields are activity, path and target Uri. For onResult they are restorer, host
     * activity and follow-up Runnable. For reportProgress they are session, a one-element time
     * array and a cancellation signal.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public FileCopyTask(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object run() throws ErrnoException, IOException {
        Context context = (MainActivity) this.first;
        String path = (String) this.second;
        Uri target = (Uri) this.third;
        // ComplexColor.parse selects the document from the path, and ComplexColor.pathOf then
        // selects the file inside it, which is opened read-only.
        FileOperations operations = new SharedStorage(context).openDocument(ComplexColor.parse(path), false);
        try {
            ParcelFileDescriptor sourceFile = operations.openFile(OsConstants.O_RDONLY, ComplexColor.pathOf(path));
            try {
                ParcelFileDescriptor targetFile = context.getContentResolver().openFileDescriptor(target, StringDecoder.decode(new byte[]{}, ""));
                try {
                    // The null check throws inside the try, so the descriptor and document cleanup
                    // below still runs.
                    if (targetFile == null) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                    }
                    ParcelFileDescriptor.AutoCloseInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(sourceFile);
                    try {
                        ParcelFileDescriptor.AutoCloseOutputStream outStream = new ParcelFileDescriptor.AutoCloseOutputStream(targetFile);
                        try {
                            // The copy uses a 128 KiB buffer until read returns -1, and writes
                            // only the number of bytes each read returned.
                            byte[] buffer = new byte[131072];
                            while (true) {
                                int length = stream.read(buffer);
                                if (length == -1) break;
                                outStream.write(buffer, 0, length);
                            }
                        } catch (Throwable error) {
                            try {
                                outStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        outStream.close();
                    } catch (Throwable error) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    stream.close();
                } catch (Throwable error) {
                    if (targetFile != null) {
                        try {
                            targetFile.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
                targetFile.close();
            } catch (Throwable error) {
                try {
                    sourceFile.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            sourceFile.close();
        } catch (Throwable error) {
            try {
                operations.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
        operations.close();
        // TRUE is returned only after every resource was closed without error; any failure leaves
        // as an exception instead.
        return Boolean.TRUE;
    }

    @Override
    public void onResult(Object result) {
        ((SavedStateRestorer) this.first).requesting = false;
        HostCameraManager.startDalbelixService((HostActivity) this.second);
        ((Runnable) this.third).run();
    }

    public void reportProgress(int processed, int total) {
        LoadRequest session = (LoadRequest) this.first;
        long[] time = (long[]) this.second;
        CancellationSignal signal = (CancellationSignal) this.third;
        long now = SystemClock.elapsedRealtime();
        // Intermediate updates are posted at most once every 100 ms.
        if (processed != 0 && processed != total && now - time[0] < 100) {
            return;
        }
        // The timestamp lives in the shared array and changes only when an update is posted, so
        // throttling works only if callers reuse the same array.
        time[0] = now;
        // The update runs on the session's handler rather than here, and carries the cancellation
        // signal along with the counts.
        session.handler.post(new ProgressUpdateTask(session, signal, processed, total));
    }
}
