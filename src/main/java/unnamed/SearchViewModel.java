/*
 * Runs import, delete and pending-request jobs for a device on one background thread and reports
 * whether a job is in progress. Each job starts through begin, which installs a new cancellation
 * signal and sets the loading and launching flags. isRunning also reads the latest ProgressUpdate
 * held in results, and clearing the model cancels the current signal and shuts the executor down.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SearchViewModel extends ResourceHolder {
    public final Application appContext;
    public final MutableLiveData results = new MutableLiveData();
    /**
     * A single-thread executor runs the jobs one after another in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean cancelled;
    public boolean loading;
    public volatile boolean launching;
    public ShareRequest pendingRequest;
    public CancellationSignal cancellationSignal;

    public SearchViewModel(Application appContext) {
        this.appContext = appContext;
    }

    /**
     * Reports busy while loading is set, or while the latest update posted to results is marked
     * active.
     */
    public final boolean isRunning() {
        ProgressUpdate update = (ProgressUpdate) results.getValue();
        return loading || (update != null && update.active);
    }

    public final boolean startImport(String vmId, String targetPath, List files, boolean treeMode) {
        if (isRunning()) return false;
        ComplexColor identity = readIdentity(vmId);
        // The file list is copied, so later changes by the caller do not reach the background job.
        executor.execute(new PersistUriPermissionTask(this, new ArrayList(files), identity, targetPath, begin(), treeMode));
        return true;
    }

    public final boolean startDelete(String vmId, String parentPath, ArrayList items) {
        if (isRunning()) return false;
        ComplexColor identity = readIdentity(vmId);
        executor.execute(new UriPermissionTask(this, identity, parentPath, begin(), items));
        return true;
    }

    public final void finishRequest(Object result) {
        ShareRequest request = pendingRequest;
        // The pending request is cleared before any check, so it is used up once even when the
        // result is rejected for not being a Uri or because a job is running.
        pendingRequest = null;
        if (request == null || !(result instanceof Uri) || isRunning()) return;
        ComplexColor identity = readIdentity(request.source);
        executor.execute(new UriPermissionTask(this, (Uri) result, identity, request, begin()));
    }

    public final ComplexColor readIdentity(String vmId) {
        try {
            return new SharedStorage(appContext).readIdentity(vmId);
        } catch (CopyException e) {
            // A storage failure surfaces as an unchecked IllegalArgumentException that wraps the
            // cause.
            throw new IllegalArgumentException(e);
        }
    }

    public final CancellationSignal begin() {
        CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        loading = true;
        launching = true;
        return signal;
    }

    @Override
    public final void onCleared() {
        cancelled = true;
        if (cancellationSignal != null) cancellationSignal.cancel();
        executor.shutdown();
    }
}
