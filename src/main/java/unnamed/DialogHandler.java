/*
 * Runs dialog button clicks and dismiss requests on the main looper, chosen by the message code.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class DialogHandler extends Handler {
    /**
     * Held weakly so the handler does not keep the dialog alive. It must be set before a button
     * message arrives, and the listener receives null if the dialog was collected.
     */
    public WeakReference<DialogInterface> host;

    public DialogHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // The three button constants are negative, so they cannot clash with dismiss code 1;
            // for them obj must be the OnClickListener.
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_POSITIVE:
                ((DialogInterface.OnClickListener) message.obj).onClick(this.host.get(), message.what);
                return;
            // For code 1, obj must be the dialog to dismiss.
            case 1:
                ((DialogInterface) message.obj).dismiss();
                return;
            default:
                return;
        }
    }
}
