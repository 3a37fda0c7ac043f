/*
 * A runnable whose task is chosen by kind. Kind 1 validates and saves the port typed into the port
 * dialog, and kind 2 hands a value to a ResultTask. Any other kind runs a ResultConsumer on the
 * current thread and posts the outcome to the UI thread. That post is either a kind-2 instance
 * carrying the result or a kind-9 DispatchRunnable carrying the exception.
 */
package unnamed;

import android.widget.EditText;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogValidator implements Runnable {
    public final byte kind;
    public final Object owner;
    public final Object first;
    public final Object second;

    public DialogValidator(Object owner, Object first, Object second, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                DialogContext context = (DialogContext) this.owner;
                TextInputLayout layout = (TextInputLayout) this.first;
                EditText input = (EditText) this.second;
                int port;
                try {
                    // Surrounding spaces are trimmed. Empty text, non-digits and values outside
                    // int range throw and show the invalid-port error, and the dialog stays open.
                    port = Integer.parseInt(input.getText().toString().trim());
                } catch (NumberFormatException e) {
                    layout.setError(context.hostActivity.getString(R.string.hdc_port_invalid));
                    return;
                }
                String error = context.validatePort(port);
                if (error != null) {
                    layout.setError(error);
                    return;
                }
                // The error is cleared and the profile updated only after both checks pass; for
                // example " 5555 " parses to 5555 and, if valid and free, is stored.
                layout.setError(null);
                ((DeviceProfile) context.vmConfig).hdcPort = port;
                AlertDialogHost dialog = context.dialog;
                // The dialog may already be gone; refresh still runs, so the views show the new
                // port.
                if (dialog != null) {
                    dialog.dismiss();
                }
                context.refresh();
                return;
            }
            case 2:
                ((ResultTask) this.first).accept(this.second);
                return;
            default: {
                MainActivity activity = (MainActivity) this.owner;
                try {
                    // Only the follow-up is posted to the UI thread; any Exception goes to the
                    // kind-9 runnable instead of the result task.
                    Object result = ((ResultConsumer) this.first).run();
                    activity.runOnUiThread(new DialogValidator(activity, this.second, result, (byte) 2));
                } catch (Exception e) {
                    activity.runOnUiThread(new DispatchRunnable(activity, e, (byte) 9));
                }
            }
        }
    }
}
