/*
 * Background job with two kinds. Kind 1 builds the host sensor manager's catalog and reports any
 * RuntimeException through failure, then releases done. Kind 0 copies a guest process's output
 * into the runtime manager's log line by line and waits for the process to exit. If the launch is
 * still current, it then clears the process, releases the launch and marks the runtime stopped.
 * The launchId and launch fields make sure that only the launch that started this watcher can stop
 * it.
 */
package unnamed;

import com.dalbelix.app.R;
import com.dalbelix.app.hardware.sensors.HostSensorManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class ProcessWatcher implements Runnable {
    public final byte kind;
    public final Object owner;
    public final Process process;
    public final long launchId;
    public final ProcessRecord launch;
    public final AtomicReference<RuntimeException> failure;
    public final CountDownLatch done;

    public ProcessWatcher(GuestRuntimeManager owner, Process process, long launchId, ProcessRecord launch) {
        this.kind = 0;
        this.owner = owner;
        this.process = process;
        this.launchId = launchId;
        this.launch = launch;
        this.failure = null;
        this.done = null;
    }

    public ProcessWatcher(HostSensorManager owner, long sessionId, AtomicReference<RuntimeException> failure,
            CountDownLatch done) {
        this.kind = 1;
        this.owner = owner;
        this.process = null;
        this.launchId = sessionId;
        this.launch = null;
        this.failure = failure;
        this.done = done;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            try {
                ((HostSensorManager) owner).buildCatalog();
            } catch (RuntimeException e) {
                // The exception is stored rather than thrown, so the thread waiting on done can
                // read and rethrow it.
                failure.set(e);
            } finally {
                // The countdown is in a finally block, so the waiter is woken even when the
                // catalog build fails.
                done.countDown();
            }
            return;
        }
        GuestRuntimeManager manager = (GuestRuntimeManager) owner;
        // try-with-resources closes the reader, and the process output stream with it, once the
        // output ends or fails.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                manager.appendLog(line + StringDecoder.decode(new byte[]{}, ""));
            }
        } catch (IOException e) {
            manager.appendLog(StringDecoder.decode(new byte[]{}, "") + e + StringDecoder.decode(new byte[]{}, ""));
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the watcher returns without changing any status.
            Thread.currentThread().interrupt();
            return;
        }
        manager.appendLog(StringDecoder.decode(new byte[]{}, "") + exitCode + StringDecoder.decode(new byte[]{}, ""));
        // A newer launch has replaced this one, so its state must not be touched; for example,
        // launchId 3 against generation 4 returns here.
        if (manager.generation.get() != launchId || manager.activeLaunch != launch) return;
        // The process field is cleared only if it still holds this process.
        if (manager.guestProcess == process) manager.guestProcess = null;
        try {
            manager.releaseActiveLaunch();
        } catch (RuntimeException e) {
            // A release failure is logged, and the status is still set to stopped.
            manager.appendLog(StringDecoder.decode(new byte[]{}, "") + e + StringDecoder.decode(new byte[]{}, ""));
        }
        manager.setStatus(R.string.runtime_stopped, false);
    }
}
