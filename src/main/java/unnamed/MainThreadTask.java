/*
 * Clears the brightness manager's scheduled flag under its lock, then applies the current
 * brightness.
 */
package unnamed;

import com.dalbelix.app.hardware.display.HostBrightnessManager;

public final class MainThreadTask implements Runnable {
    public MainThreadTask(byte kind) {
    }

    @Override
    public final void run() {
        synchronized (HostBrightnessManager.lock) {
            HostBrightnessManager.scheduled = false;
        }
        HostBrightnessManager.applyCurrentBrightness();
    }
}
