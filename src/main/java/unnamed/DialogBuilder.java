/*
 * Collects alert-dialog settings in a shared params object through chained setters, then copies
 * them onto a new dialog host in create. The constructor looks up the alert dialog theme from the
 * caller's theme and wraps the context in it. Every resource lookup in the setters, and the dialog
 * itself, therefore uses that theme. Each setter writes into params and returns the builder.
 * create reads params once, and show is create followed by displaying the result.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute with resolveRefs true follows references, so resourceId names the final
        // style; if the theme lacks the attribute, theme id 0 is passed on.
        int theme = context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true) ? value.resourceId : 0;
        this.params = new DialogParams(new ContextThemeWrapper(context, theme));
    }

    public final DialogBuilder setTitle(int titleId) {
        // Text comes from the themed wrapper context, and getText keeps any styling spans of the
        // string resource.
        this.params.title = this.params.context.getText(titleId);
        return this;
    }

    public final DialogBuilder setMessage(int messageId) {
        this.params.message = this.params.context.getText(messageId);
        return this;
    }

    public final DialogBuilder setMessage(CharSequence message) {
        this.params.message = message;
        return this;
    }

    public final DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Resource overloads only resolve text and delegate, so the CharSequence overload is the
        // one place that stores each button's state.
        return setPositiveButton(this.params.context.getText(textId), listener);
    }

    public final DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.params.positiveButtonText = text;
        this.params.positiveButtonListener = listener;
        return this;
    }

    public final DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(this.params.context.getText(textId), listener);
    }

    public final DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.params.negativeButtonText = text;
        this.params.negativeButtonListener = listener;
        return this;
    }

    public final DialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(this.params.context.getText(textId), listener);
    }

    public final DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.params.neutralButtonText = text;
        this.params.neutralButtonListener = listener;
        return this;
    }

    public final AlertDialogHost create() {
        DialogParams p = this.params;
        AlertDialogHost dialog = new AlertDialogHost(p.context, 0);
        AlertDialogController alert = dialog.alert;
        alert.title = p.title;
        alert.icon = p.icon;
        alert.message = p.message;
        alert.customView = p.customView;
        alert.customTitleView = p.titleView;
        alert.listClickListener = p.onItemClickListener;
        // A button is installed only when its text is non-null; a listener without text adds no
        // button.
        if (p.positiveButtonText != null) {
            alert.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.negativeButtonText != null) {
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
        }
        if (p.neutralButtonText != null) {
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, p.neutralButtonText, p.neutralButtonListener);
        }
        // checkedItem is copied only together with an adapter, so a checked index without an
        // adapter is dropped.
        if (p.adapter != null) {
            alert.listAdapter = p.adapter;
            alert.checkedItem = p.checkedItem;
        }
        dialog.setCancelable(p.cancelable);
        // Outside-touch cancelling is switched on only for cancelable dialogs; for the rest the
        // call is skipped.
        if (p.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // The cancel listener is set every time, including when params hold none.
        dialog.setOnCancelListener(p.cancelListener);
        if (p.listCallback != null) {
            dialog.setOnKeyListener(p.listCallback);
        }
        return dialog;
    }

    public final AlertDialogHost show() {
        AlertDialogHost dialog = create();
        dialog.show();
        return dialog;
    }
}
