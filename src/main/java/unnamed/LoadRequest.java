/*
 * Runs one install import at a time on a single background thread. startInstall refuses to start
 * while another install is flagged, records the target id, creates a cancellation signal and
 * queues an ImportTask with the runtime manager's current generation. The two LiveData fields are
 * given to the task to post status and results. onCleared marks the request cancelled, cancels the
 * signal and shuts down the executor.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoadRequest extends ResourceHolder {
    public final Application application;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MutableLiveData statusMessage = new MutableLiveData();
    public final MutableLiveData installResult = new MutableLiveData();
    /**
     * Volatile because it is written on the thread that calls onCleared and may be read by the
     * background task.
     */
    public volatile boolean cancelled;
    public boolean installing;
    public String installVmId;
    public CancellationSignal cancellationSignal;

    public LoadRequest(Application application) {
        this.application = application;
    }

    public final boolean startInstall(String vmId, Uri uri, boolean isFolder) {
        // Returns false without queueing anything if an earlier install is still flagged; only
        // code that clears installing allows a new one.
        if (installing) return false;
        installing = true;
        installVmId = vmId;
        CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // Captures the manager's generation when the install starts, so the task can compare it
        // against later values.
        long token = GuestRuntimeManager.getInstance(application).generation.get();
        executor.execute(new ImportTask(this, application, token, isFolder, vmId, uri, signal));
        return true;
    }

    @Override
    public final void onCleared() {
        cancelled = true;
        if (cancellationSignal != null) cancellationSignal.cancel();
        // shutdown stops new tasks from being accepted; a task already running continues until it
        // notices the cancellation.
        executor.shutdown();
    }
}
