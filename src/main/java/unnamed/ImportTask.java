/*
 * Runs one import in the background. It first checks that the task's token still matches the
 * runtime manager's current generation. A folder is then scanned through the document tree and
 * copied by FileCopyTask, while a single item is installed from its URI. Errors are turned into a
 * form the caller can report: messages that are already localized, URI errors and cancellations
 * pass through unchanged, read or permission failures become a localized message, and anything
 * else is wrapped. Unless the request has been cancelled, the status message is cleared and a
 * LoadResult is posted.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.util.Log;

import com.dalbelix.app.R;

import java.io.FileNotFoundException;

public final class ImportTask implements Runnable {
    public final LoadRequest request;
    public final Application application;
    public final long token;
    public final boolean isFolder;
    public final String sourcePath;
    public final Uri uri;
    public final CancellationSignal cancellationSignal;

    public ImportTask(final LoadRequest request,
                      final Application application,
                      final long token,
                      final boolean isFolder,
                      final String sourcePath,
                      final Uri uri,
                      final CancellationSignal cancellationSignal) {
        this.request = request;
        this.application = application;
        this.token = token;
        this.isFolder = isFolder;
        this.sourcePath = sourcePath;
        this.uri = uri;
        this.cancellationSignal = cancellationSignal;
    }

    @Override
    public final void run() {
        Exception result;
        // One-element holder shared with FileCopyTask. Its value is not read in this method.
        var completedSize = new long[1];
        try {
            // A task started under another runtime generation is rejected.
            var runtimeManager = GuestRuntimeManager.getInstance(application);
            if (runtimeManager.generation.get() != token) throw new LocalizedIOException(R.string.start_first, new Object[0]);
            if (isFolder) {
                CompatUtils.scanDocumentTree(application, sourcePath, uri, token, cancellationSignal, new FileCopyTask(request, completedSize, cancellationSignal));
            } else QuickLaunchView.installFromUri(application, sourcePath, uri, token);
            result = null;
        } catch (final Exception error) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), error);
            // Errors that are already in a reportable form pass through unchanged.
            if (error instanceof LocalizedIOException || error instanceof UriErrorException || error instanceof OperationCanceledException) result = error;
            else if (error instanceof SecurityException || error instanceof FileNotFoundException) result = new LocalizedIOException(isFolder ? R.string.package_folder_unreadable : R.string.install_error_read, new Object[0]);
            else {
                // Any other error becomes a UriErrorException whose text is the error's message,
                // or its simple class name when the message is null; for example, a
                // NullPointerException with no message gives "NullPointerException".
                var wrapped = new UriErrorException(0, 0, StringDecoder.decode(new byte[]{}, ""), error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage());
                // Keeps the original exception as the cause.
                wrapped.initCause(error);
                result = wrapped;
            }
        }
        // Nothing is posted after cancellation. Otherwise a null result in the LoadResult means
        // success.
        if (!request.cancelled) {
            request.statusMessage.postValue(null);
            request.installResult.postValue(new LoadResult(sourcePath, token, result, isFolder));
        }
    }
}
