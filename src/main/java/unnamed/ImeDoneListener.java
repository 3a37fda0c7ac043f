/*
 * Runs the stored validator when the keyboard's Done action fires and consumes that event. Any
 * other editor action returns false, so default handling continues.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class ImeDoneListener implements TextView.OnEditorActionListener {
    public final DialogValidator action;

    public ImeDoneListener(DialogValidator action) {
        this.action = action;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != EditorInfo.IME_ACTION_DONE)
			return false;
        this.action.run();
        return true;
    }
}
