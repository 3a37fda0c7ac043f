/*
 * Once a dialog is shown, attaches a MainActivityClickListener with mode byte 4 to its negative
 * button.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Button;

import com.dalbelix.app.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final MainActivity activity;

    public DialogShowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The dialog must be an AlertDialogHost, otherwise this cast throws ClassCastException.
        AlertDialogHost alertDialog = (AlertDialogHost) dialog;
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new MainActivityClickListener(activity, (byte) 0x4));
    }
}
