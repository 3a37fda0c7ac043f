/*
 * Clears one dialog slot of an OptionsPage when the dialog it watches is dismissed. The slot is
 * cleared only if it still holds that exact dialog instance.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 对话框消失时清除自身引用：对应 DialogInterface.OnDismissListener。
 */
public final class DismissClearListener implements DialogInterface.OnDismissListener {
    /**
     * Selects which OptionsPage slot onDismiss clears: 1 is progressDialog, 0 is dialog, and any
     * other value is errorDialog.
     */
    public final byte kind;
    public final OptionsPage host;
    public final AlertDialogHost dialog;

    public DismissClearListener(OptionsPage dialogHost, AlertDialogHost alertDialogHost, byte kind) {
        this.kind = kind;
        this.host = dialogHost;
        this.dialog = alertDialogHost;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AlertDialogHost alertDialogHost = this.dialog;
        OptionsPage dialogHost = this.host;
        switch (this.kind) {
            case 1:
                // This is an identity check. If a newer dialog was stored in the slot before this
                // dismiss arrived, the slot is left alone, so the newer reference is not lost.
                if (dialogHost.progressDialog == alertDialogHost) {
                    dialogHost.progressDialog = null;
                    return;
                }
                return;
            // The cases match the mapping in the kind documentation. For example, kind 0 compares
            // and clears the dialog slot.
            case 0:
                if (dialogHost.dialog == alertDialogHost) {
                    dialogHost.dialog = null;
                    return;
                }
                return;
            default:
                if (dialogHost.errorDialog == alertDialogHost) {
                    dialogHost.errorDialog = null;
                    return;
                }
                return;
        }
    }
}
