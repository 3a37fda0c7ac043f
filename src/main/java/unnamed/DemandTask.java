/*
 * Applies a location request to HostLocationManager's static state and then calls updateState. A
 * task whose handle no longer matches nativeHandle is ignored.
 */
package unnamed;

import com.dalbelix.app.hardware.location.HostLocationManager;

public final class DemandTask implements Runnable {
    public final long handle;
    public final int mask;
    public final int intervalMs;

    public DemandTask(long handle, int mask, int intervalMs) {
        this.handle = handle;
        this.mask = mask;
        this.intervalMs = intervalMs;
    }

    @Override
    public final void run() {
        if (handle != HostLocationManager.nativeHandle) {
            return;
        }
        // Only the low four bits of the mask are kept.
        HostLocationManager.allowedMask = mask & 15;
        // Clamped to 100 through 60000 ms: 50 becomes 100 and 120000 becomes 60000.
        HostLocationManager.defaultIntervalMs = Math.max(100, Math.min(intervalMs, 60_000));
        HostLocationManager.updateState();
    }
}
