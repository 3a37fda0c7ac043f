/*
 * Copies autofocus, exposure and white-balance states from every completed capture into the
 * CameraController. It submits the pending request once focus and exposure have settled. A failed
 * capture tagged with the controller's nonzero pending timestamp fails an active controller with
 * -5.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class CaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final CameraController owner;

    public CaptureCallback(CameraController owner) {
        this.owner = owner;
    }

    /**
     * A missing key reads as 0, which for these three keys is the inactive state.
     */
    public static int stateOf(CaptureResult result, CaptureResult.Key<Integer> key) {
        Integer value = result.get(key);
        return value == null ? 0 : value;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        CameraController owner = this.owner;
        int afState = stateOf(result, CaptureResult.CONTROL_AF_STATE);
        int aeState = stateOf(result, CaptureResult.CONTROL_AE_STATE);
        owner.afState = afState;
        owner.aeState = aeState;
        owner.awbState = stateOf(result, CaptureResult.CONTROL_AWB_STATE);
        // Only untagged results can release the pending request.
        if (owner.pendingRequest == null || request.getTag() != null) {
            return;
        }
        // Example: when an AF trigger was needed, FOCUSED_LOCKED and NOT_FOCUSED_LOCKED both
        // count, so a failed focus still lets the capture go ahead.
        boolean focused = !owner.afTriggerNeeded
                || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
        boolean exposed = !owner.aePrecaptureNeeded
                || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                || aeState == CaptureResult.CONTROL_AE_STATE_LOCKED;
        if (focused && exposed) {
            owner.submitPending();
        }
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        Object tag = request.getTag();
        // The zero check stops a tag of 0 from matching when no capture is pending.
        if (tag instanceof Long && (Long) tag == owner.pendingTimestamp && owner.pendingTimestamp != 0 && owner.isActive()) {
            owner.fail(-5);
        }
    }
}
