/*
 * Once the dialog is shown, attaches a ButtonClickListener to its neutral button, bound to the
 * options page and tagged with code 6.
 */
package unnamed;

public final class DialogShowListener3 implements android.content.DialogInterface.OnShowListener {
    public final OptionsPage host;
    public final AlertDialogHost dialog;

    public DialogShowListener3(OptionsPage host, AlertDialogHost dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(android.content.DialogInterface dialogInterface) {
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ButtonClickListener(host, (byte) 6));
    }
}
