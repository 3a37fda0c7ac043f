/*
 * Runnable that closes the given CameraDevice when run; the kind byte is ignored.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;

public final class DeviceCloser implements Runnable {
    public final CameraDevice device;

    public DeviceCloser(CameraDevice device, byte kind) {
        this.device = device;
    }

    @Override
    public final void run() {
        device.close();
    }
}
