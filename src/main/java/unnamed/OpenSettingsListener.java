/*
 * Asks DeviceCheckManager to perform the action for the item, then closes the owner's dialog. Only
 * a launch that succeeded marks the owner as awaiting settings and clears launchInProgress.
 */
package unnamed;

import android.content.DialogInterface;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final DialogOwner owner;
    public final CheckItem item;

    public OpenSettingsListener(DialogOwner owner, CheckItem item, byte kind) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogOwner owner = this.owner;
        boolean launched = DeviceCheckManager.getInstance(owner.hostActivity).performAction(owner.hostActivity, this.item, true);
        // The dialog is dismissed whether or not the launch succeeded.
        owner.dismissDialog();
        if (launched) {
            owner.awaitingSettings = true;
            owner.launchInProgress = false;
        }
    }
}
