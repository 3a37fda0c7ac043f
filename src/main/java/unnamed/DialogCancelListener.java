package unnamed;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final byte mode;

    public final DialogController owner;

    public DialogCancelListener(DialogController owner, byte b) {
        mode = b;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                this.owner.onDialogCancelled();
                return;
            default:
                this.owner.selectedIndex = -1;
                return;
        }
    }
}
