/*
 * Adapts a camera capture session to the Runnable interface, so whoever runs the task closes that
 * session.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CameraSessionWrapper implements Runnable {
    public final CameraCaptureSession session;

    public CameraSessionWrapper(CameraCaptureSession session, byte kind) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.close();
    }
}
