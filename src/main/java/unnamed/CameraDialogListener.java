/*
 * Handles a press on a dialog button for a SavedStateRestorer. Action 0 runs the owner's result
 * callback directly. Any other action opens app settings through DialogActionListener and passes
 * the same callback along.
 */
package unnamed;

import android.content.DialogInterface;

public final class CameraDialogListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final SavedStateRestorer owner;

    public CameraDialogListener(SavedStateRestorer owner, byte action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Runnable onResult = owner.onResult;
        if (action == 0) {
            onResult.run();
            return;
        }
        DialogActionListener.openAppSettings(owner.activity, onResult);
    }
}
