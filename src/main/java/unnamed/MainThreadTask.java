package unnamed;

import com.dalbelix.app.hardware.display.HostBrightnessManager;

public final class MainThreadTask implements Runnable {
    public final byte kind;

    public MainThreadTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        synchronized (HostBrightnessManager.lock) {
            HostBrightnessManager.scheduled = false;
        }
        HostBrightnessManager.applyCurrentBrightness();
    }
}
