/*
 * Finishes camera session setup for a controller: a configured session is stored and the result
 * future is completed with 0, and a failed setup reports -5.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final CameraController owner;

    public SessionStateCallback(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        // A session that arrives while the controller is not active is closed at once instead of
        // being stored; a failure is reported only while the controller is active.
        if (!owner.isActive()) {
            session.close();
            return;
        }
        owner.captureSession = session;
        owner.resultFuture.complete(0);
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        if (owner.isActive()) {
            owner.fail(-5);
        }
    }
}
