/*
 * Handles the results that come back from a permission request or a settings screen for a
 * DialogOwner. Each result updates the owner's state and then either re-evaluates the dialog or
 * dismisses it. Both handlers do nothing while the owner's vmName is null.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public final class PermissionResultListener implements PermissionResultCallback {
    public final DialogOwner owner;

    public PermissionResultListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object results) {
        Map<String, Boolean> map = (Map<String, Boolean>) results;
        DialogOwner dialog = owner;
        Activity host = dialog.hostActivity;
        // The pending request type is read and set to -1 before the guard, so a result is consumed
        // even when it is ignored.
        int requestType = dialog.requestType;
        dialog.requestType = -1;
        // Only acts when a name is set, the dialog is in phase 5 and a request was actually
        // pending.
        if (dialog.vmName == null || dialog.phase != 5 || requestType < 0) return;
        CapabilityStatus status = CapabilityStatus.detect(host);
        dialog.setMaskBit(requestType, status.isUsable(requestType));
        if (!status.isGranted(requestType)) {
            boolean showRationale = false;
            for (String permission : CapabilityStatus.permissionsFor(requestType)) {
                showRationale |= host.shouldShowRequestPermissionRationale(permission);
            }
            // If the capability is still not granted and none of its permissions asks for a
            // rationale, settingsIndex records the request type.
            if (!showRationale) dialog.settingsIndex = requestType;
        }
        dialog.evaluate();
    }

    public void onResult(Bundle saved, String filesDir) {
        DialogOwner dialog = owner;
        if (dialog.vmName != null) {
            // Only acts when the first saved flag is true. The second flag then chooses between
            // waiting in phase 3 for a settings return and re-evaluating straight away.
            if (saved.getBoolean(StringDecoder.decode(new byte[]{}, ""))) {
                if (saved.getBoolean(StringDecoder.decode(new byte[]{}, ""))) {
                    dialog.awaitingSettings = true;
                    dialog.launchInProgress = false;
                    dialog.phase = 3;
                    dialog.dismissDialog();
                } else {
                    dialog.dismissDialog();
                    dialog.evaluate();
                }
            }
        }
    }
}
