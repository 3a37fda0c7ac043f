package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CameraSessionWrapper implements Runnable {
    public final CameraCaptureSession session;
    public final byte kind;

    public CameraSessionWrapper(CameraCaptureSession session, byte kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        session.close();
    }
}
