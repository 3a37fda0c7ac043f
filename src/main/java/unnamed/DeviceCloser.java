package unnamed;

import android.hardware.camera2.CameraDevice;

public final class DeviceCloser implements Runnable {
    public final CameraDevice device;
    public final byte kind;

    public DeviceCloser(CameraDevice device, byte kind) {
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void run() {
        device.close();
    }
}
