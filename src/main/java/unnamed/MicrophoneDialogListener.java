/*
 * Dialog button handler. Action 0 runs the owner's onReady callback at once. Any other action
 * opens the app settings through DialogActionListener, handing the same callback along.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

public final class MicrophoneDialogListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final SpaceServiceController owner;

    public MicrophoneDialogListener(SpaceServiceController owner, byte action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The cast requires onReady to hold a Runnable; any other type throws here on every click.
        Runnable onResult = (Runnable) owner.onReady;
        if (action == 0) {
            onResult.run();
            return;
        }
        DialogActionListener.openAppSettings((Context) owner.host, onResult);
    }
}
