/*
 * On dismissal, clears the owner's dialog and pending update only if the owner still points at
 * this dialog. A newer dialog shown in the meantime is left alone.
 */
package unnamed;

import android.content.DialogInterface;

import com.dalbelix.app.update.UpdateUi;

public final class OnDismissListener implements DialogInterface.OnDismissListener {
    public final UpdateUi owner;
    public final AlertDialogHost dialog;

    public OnDismissListener(UpdateUi owner, AlertDialogHost dialog, byte kind) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (owner.dialog == dialog) {
            owner.dialog = null;
            owner.pendingUpdate = null;
        }
    }
}
