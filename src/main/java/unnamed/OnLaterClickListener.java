/*
 * Handles a dialog button. When required is set it finishes the activity along with those below it
 * that share its affinity; otherwise it only closes the update dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.dalbelix.app.update.UpdateUi;

public final class OnLaterClickListener implements DialogInterface.OnClickListener {
    public final UpdateUi updateUi;
    public final boolean required;

    public OnLaterClickListener(UpdateUi updateUi, boolean required) {
        this.updateUi = updateUi;
        this.required = required;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (required) {
            updateUi.activity.finishAffinity();
        } else {
            updateUi.closeDialog();
        }
    }
}
