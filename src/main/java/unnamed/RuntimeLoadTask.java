/*
 * Runs one preparation pass for a guest runtime session. It stops any running guest, switches to
 * the requested profile and extracts assets into a prepared directory. When a launch is requested,
 * it also installs the bundle and starts the runtime. The manager's generation counter acts as a
 * cancellation token: after each slow step the task returns quietly if the counter no longer
 * equals its session id. Failures reach the log and status only while the session is still
 * current.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dalbelix.app.R;

import java.io.File;

/**
 * Prepares a guest runtime and, if asked to, launches it. Runs as the manager's worker thread.
 */
public final class RuntimeLoadTask implements Runnable {

    public final GuestRuntimeManager service;
    public final long sessionId;
    public final DeviceProfile request;
    public final String fileName;
    public final boolean launchAfterPrepare;

    public RuntimeLoadTask(GuestRuntimeManager service, long sessionId, DeviceProfile request,
                    String fileName, boolean launchAfterPrepare) {
        this.service = service;
        this.sessionId = sessionId;
        this.request = request;
        this.fileName = fileName;
        this.launchAfterPrepare = launchAfterPrepare;
    }

    @Override
    public final void run() {
        GuestRuntimeManager service = this.service;
        long sessionId = this.sessionId;
        DeviceProfile request = this.request;
        String fileName = this.fileName;
        boolean launchAfterPrepare = this.launchAfterPrepare;
        // Recorded before any work so the shared field points at this thread for the whole run;
        // the finally block clears it.
        service.workerThread = Thread.currentThread();
        try {
            service.stopGuestProcess(false);
            // A newer session began while the old guest was stopping, so this task exits without
            // touching status.
            if (service.generation.get() != sessionId) return;
            service.switchRuntime(request);
            // Only a profile with hdcPort 0 is saved and copied into currentRuntime; a save
            // failure is logged and preparation still continues.
            if (request.hdcPort == 0) {
                try {
                    VmManager.getInstance(service.appContext).saveVm(request);
                    service.currentRuntime = request.copy();
                } catch (Exception missing) {
                    service.appendLog(StringDecoder.decode(new byte[]{}, "") + missing + StringDecoder.decode(new byte[]{}, ""));
                }
            }
            service.setStatus(R.string.preparation_extract_title, true);
            Context context = service.appContext;
            File source = VmManager.getInstance(context).getVmConfigFile(fileName);
            var assetListener = new CopyProgressListener(service, (byte) 1);
            var logger = new ModeConsumer(service, sessionId, (byte) 1);
            File prepared = AssetCacheInstaller.installAssets(context, source, request, false, assetListener, logger);
            // Extraction can be slow, so both the generation and the interrupt flag are rechecked
            // before reporting ready or launching.
            if (service.generation.get() != sessionId || Thread.currentThread().isInterrupted()) return;
            if (!launchAfterPrepare) {
                service.setLaunchFlags(sessionId, false);
                service.setStatus(R.string.preparation_ready, false);
                return;
            }
            service.refreshLaunch(sessionId);
            var bundleListener = new CopyProgressListener(service, (byte) 1);
            AssetBundleInstaller.installAssets(service.appContext, prepared, bundleListener);
            CompatUtils.ensureSymlink(prepared.toPath());
            if (service.generation.get() != sessionId) return;
            if (Thread.currentThread().isInterrupted()) return;
            try {
                service.prepareRuntime(prepared, request, sessionId, false);
            } catch (ReportException failure) {
                // If the retry also throws, that exception reaches the outer handler like any
                // other failure.
                if (request.layoutMode == 0 && service.generation.get() == sessionId) {
                    // Retry once after stopping the guest, with the fallback flag set
                    service.stopGuestProcess(false);
                    service.appendLog(StringDecoder.decode(new byte[]{}, "") + failure.getCause() + StringDecoder.decode(new byte[]{}, ""));
                    service.prepareRuntime(prepared, request, sessionId, true);
                } else {
                    throw failure;
                }
            }
            service.setLaunchFlags(sessionId, false);
        } catch (Exception failure) {
            // Launch resources are released only when no guest process exists; a cleanup failure
            // is attached to the original exception rather than replacing it.
            if (service.guestProcess == null) {
                try {
                    service.releaseActiveLaunch();
                } catch (RuntimeException cleanupFailure) {
                    failure.addSuppressed(cleanupFailure);
                }
            }
            // A stale session's failure is dropped so it cannot overwrite the status of a newer
            // session.
            if (service.generation.get() == sessionId) {
                service.appendLog(StringDecoder.decode(new byte[]{}, "") + Log.getStackTraceString(failure) + StringDecoder.decode(new byte[]{}, ""));
                service.setLaunchFlags(sessionId, true);
                service.setStatus(launchAfterPrepare ? R.string.runtime_start_failed : R.string.preparation_failed, false);
            }
        } finally {
            service.workerThread = null;
            // Clears the interrupt status so a cancellation interrupt does not carry into later
            // work on this thread.
            Thread.interrupted();
            // A current session that ends with no guest process while preparing is still set falls
            // back to the stopped status.
            if (service.generation.get() == sessionId && service.guestProcess == null && service.preparing) {
                service.setStatus(R.string.runtime_stopped, false);
            }
        }
    }
}
