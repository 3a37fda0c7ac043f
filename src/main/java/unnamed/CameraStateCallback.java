/*
 * Reacts to camera device lifecycle events on behalf of a CameraController. When the device opens,
 * the callback stores it and builds a capture session. Device errors and disconnects become
 * negative codes that are passed to the controller's fail. The final close releases the readers
 * and completes the close future.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final CameraController owner;

    public CameraStateCallback(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public final void onOpened(CameraDevice device) {
        CameraController owner = this.owner;
        // A device that opens after the controller was closed is closed at once and never stored.
        if (owner.closed) {
            device.close();
            return;
        }
        owner.cameraDevice = device;
        // A controller that is no longer active is closed instead of getting a session.
        if (!owner.isActive()) {
            owner.close();
            return;
        }
        try {
            owner.createSession();
        } catch (CameraAccessException | RuntimeException e) {
            owner.fail(-5);
        }
    }

    @Override
    public final void onDisconnected(CameraDevice device) {
        failWith(device, -19);
    }

    @Override
    public final void onError(CameraDevice device, int error) {
        int code;
        // Example: ERROR_CAMERA_DISABLED becomes -13, both in-use errors become -16, and any other
        // value falls to -5.
        switch (error) {
            case ERROR_CAMERA_IN_USE:
            case ERROR_MAX_CAMERAS_IN_USE:
                code = -16;
                break;
            case ERROR_CAMERA_DISABLED:
                code = -13;
                break;
            default:
                code = -5;
        }
        failWith(device, code);
    }

    @Override
    public final void onClosed(CameraDevice device) {
        owner.releaseReaders();
        owner.closeFuture.complete(null);
    }

    public final void failWith(CameraDevice device, int code) {
        if (owner.closed) {
            device.close();
            return;
        }
        owner.cameraDevice = device;
        owner.fail(code);
    }
}
