/*
 * Dialog show hook that wires up input handling once the dialog's buttons exist, with the path
 * chosen by mode. Mode 0 treats owner, view and extra as a DialogContext, EditText and
 * TextInputLayout, and any other mode treats them as a DialogOwner, AlertDialogHost and String. If
 * the arguments do not match the mode, the casts throw ClassCastException.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final byte mode;
    public final Object owner;
    public final KeyEvent.Callback view;
    public final Object extra;

    public DialogShowListener2(Object owner, KeyEvent.Callback view, Object extra, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        byte mode = this.mode;
        Object extra = this.extra;
        KeyEvent.Callback view = this.view;
        Object owner = this.owner;
        switch(mode) {
            case 0:
                // Focuses the input, shows the keyboard and validates on the positive button or IME action
                DialogContext context = (DialogContext)owner;
                EditText input = (EditText)view;
                TextInputLayout layout = (TextInputLayout)extra;
                // Focus and selection are applied on show, so the whole current text is ready to
                // be replaced; the soft input mode is skipped when the host has no window.
                input.requestFocus();
                input.selectAll();
                if(context.host.getWindow() != null) {
                    context.host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                DialogValidator validator = new DialogValidator(context, layout, input, (byte)1);
                // The positive button and the IME action both go through the same validator, so
                // either way of confirming applies the same checks.
                context.host.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ButtonClickListener(validator, (byte)4));
                input.setOnEditorActionListener(new ImeDoneListener(validator));
                break;
            default:
                DialogOwner dialogOwner = (DialogOwner)owner;
                ((AlertDialogHost)view).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PasswordClickListener(dialogOwner, (String)extra, (byte)3));
        }

    }
}
