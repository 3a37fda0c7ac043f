/*
 * Closes the host camera manager's active session only when that session's key still equals the
 * session id captured at construction, so a callback queued for an older session leaves a newer
 * one open.
 */
package unnamed;

import com.dalbelix.app.hardware.camera.HostCameraManager;

public final class CameraCallbackRunnable implements Runnable {
    public final byte mode;
    public final HostCameraManager cameraManager;
    public final long sessionId;

    public CameraCallbackRunnable(HostCameraManager cameraManager, long sessionId, byte mode) {
        this.mode = mode;
        this.cameraManager = cameraManager;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        long key = this.sessionId;
        HostCameraManager manager = this.cameraManager;
        switch (this.mode) {
            case 0:
                CameraController session = manager.activeSession;
                // A null session or a different key means the session was cleared or replaced
                // after this runnable was created, and nothing is closed.
                if (session != null && session.cameraKey == key) {
                    session.close();
                }

                return;
            default:
                session = manager.activeSession;
                if (session != null && session.cameraKey == key) {
                    session.close();
                }

        }
    }
}
