/*
 * Polls on the runtime manager's main handler for a launch to become ready, reposting itself every
 * 500 ms until a deadline. Each run first checks that the manager's generation still equals the
 * token and that the active record still carries the request id. If either has moved on, or there
 * is no graphics connection, polling stops silently. Once the deadline passes without readiness,
 * the file work goes to the executor as a DeferredFileTask.
 */
package unnamed;

import android.os.SystemClock;

import com.dalbelix.app.apps.GuestControl;

import java.io.File;

public final class LaunchWhenReadyTask implements Runnable {
    public final GuestRuntimeManager host;
    public final long token;
    public final long requestId;
    public final DeviceProfile item;
    public final long deadline;
    public final File file;

    public LaunchWhenReadyTask(GuestRuntimeManager host, long token, long requestId, long deadline, File file, DeviceProfile item) {
        this.host = host;
        this.token = token;
        this.requestId = requestId;
        this.deadline = deadline;
        this.file = file;
        this.item = item;
    }

    @Override
    public final void run() {
        GuestRuntimeManager guestRuntimeManager = this.host;
        long token = this.token;
        long requestId = this.requestId;
        long deadline = this.deadline;
        File file = this.file;
        DeviceProfile clientLists = this.item;
        ProcessRecord record = guestRuntimeManager.activeLaunch;
        GpuServiceConnection gpuConnection = guestRuntimeManager.graphicsHost;
        // Polls from an earlier generation or a replaced launch end here, so only the current
        // request can mark readiness.
        if (guestRuntimeManager.generation.get() != token || record == null || record.launchToken != requestId || gpuConnection == null) {
            return;
        }
        // Flag bit 4 is only honoured while the connection is open and has not failed
        if ((((gpuConnection.closed.get() || gpuConnection.failure.get() != null) ? 0 : gpuConnection.flags) & 4) != 0 && GuestControl.hasConnectedClient) {
            // Readiness needs flag bit 4 on a live connection and a connected GuestControl client;
            // when met, polling ends after the flag is set and the id is logged.
            guestRuntimeManager.ready = true;
            guestRuntimeManager.appendLog(new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(requestId).append(StringDecoder.decode(new byte[]{}, "")).toString());
            return;
        }
        // The deadline is an absolute elapsedRealtime value, so time spent asleep still counts
        // toward it.
        if (SystemClock.elapsedRealtime() >= deadline) {
            guestRuntimeManager.executor.execute(new DeferredFileTask(guestRuntimeManager, file, clientLists, token, requestId));
            return;
        }
        // A new task with identical fields is posted for the next poll.
        guestRuntimeManager.mainHandler.postDelayed(new LaunchWhenReadyTask(guestRuntimeManager, token, requestId, deadline, file, clientLists), 500L);
    }
}
