/*
 * Turns a dialog button press into one action on a DialogOwner, chosen by the action byte fixed at
 * construction. Most codes reset the owner, refresh it from the VM, or clear its settings index.
 * Code 2 closes the dialog and opens a space in the host activity. Code 5 closes the dialog and
 * then either stops this owner's running guest runtime, recording phase 2, or records phase 3 and
 * evaluates at once. When another space is busy, it shows a toast instead.
 */
package unnamed;

import android.content.DialogInterface;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.Objects;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Any value outside 0 to 6 falls to the default, which
     * refreshes just like code 1.
     */
    public final byte action;
    public final DialogOwner owner;

    public ActionDialogListener(DialogOwner owner, byte action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogOwner dialogOwner = this.owner;
        // The pressed button passed as which is ignored, so only the action byte decides the
        // outcome. Codes 0, 4 and 6 all reset.
        switch (this.action) {
            case 0:
                dialogOwner.reset();
                return;
            case 1:
                dialogOwner.refreshFromVm();
                return;
            case 2:
                dialogOwner.dismissDialog();
                dialogOwner.hostActivity.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
                return;
            case 3:
                dialogOwner.settingsIndex = -1;
                return;
            case 4:
                dialogOwner.reset();
                return;
            case 5:
                dialogOwner.dismissDialog();
                GuestRuntimeManager guestRuntimeManager = GuestRuntimeManager.getInstance(dialogOwner.hostActivity);
                // Only proceed when no other space is being prepared or running.
                if (!guestRuntimeManager.preparing && (!guestRuntimeManager.isGuestRunning() || Objects.equals(dialogOwner.currentVmName, guestRuntimeManager.getCurrentRuntimeId()))) {
                    // Reaching here with a runtime running means it belongs to this owner's VM, so
                    // it is stopped. With nothing running, evaluate runs immediately under phase
                    // 3.
                    if (guestRuntimeManager.isGuestRunning()) {
                        dialogOwner.phase = 2;
                        guestRuntimeManager.stopRuntime(null);
                    } else {
                        dialogOwner.phase = 3;
                        dialogOwner.evaluate();
                    }
                    return;
                }
                // Reached when a runtime is preparing or a different VM is running. The dialog is
                // dismissed a second time before the busy toast is shown.
                dialogOwner.dismissDialog();
                MainActivity mainActivity = dialogOwner.hostActivity;
                mainActivity.showToast(mainActivity.getString(R.string.space_busy));
                return;
            case 6:
                dialogOwner.reset();
                return;
            default:
                dialogOwner.refreshFromVm();
                return;
        }
    }
}
