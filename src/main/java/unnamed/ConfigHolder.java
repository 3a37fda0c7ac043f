/*
 * Runnable whose kind byte picks one stop call: 16 stops DisplayBridge, 17 stops HardwareManager
 * and 18 stops GuestControl. Any other kind does nothing.
 */
package unnamed;

import com.dalbelix.app.apps.GuestControl;
import com.dalbelix.app.hardware.HardwareManager;
import com.dalbelix.app.runtime.DisplayBridge;

public final class ConfigHolder implements Runnable {
    public final byte kind;

    public ConfigHolder(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16:
                DisplayBridge.stop();
                return;
            case 17:
                HardwareManager.stop();
                return;
            case 18:
                GuestControl.stop();
                return;
            default:
        }
    }
}
