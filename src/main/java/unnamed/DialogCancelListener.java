/*
 * Handles a dialog being cancelled: mode 0 resets the owner, and any other mode sets the owner's
 * settingsIndex to -1.
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final byte mode;

    public final DialogOwner owner;

    public DialogCancelListener(DialogOwner owner, byte mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                this.owner.reset();
                return;
            default:
                // Every nonzero mode takes this branch.
                this.owner.settingsIndex = -1;
                return;
        }
    }
}
