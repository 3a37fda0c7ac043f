/*
 * Runs a follow-up when its window gains focus: mode 0 calls a DialogOwner's focus handler only
 * while it is awaiting focus and not released, other modes ask an UpdateUi to check update state.
 * Focus loss is ignored in both.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.dalbelix.app.update.UpdateUi;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final byte mode;
    public final Object target;

    public WindowFocusListener(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        byte currentMode = this.mode;
        Object current = this.target;
        switch (currentMode) {
            case 0:
                DialogOwner owner = (DialogOwner) current;
                if (hasFocus && owner.awaitingFocus && !owner.released) {
                    owner.onWindowFocus();
                }

                return;
            default:
                UpdateUi ui = (UpdateUi) current;
                if (hasFocus) {
                    ui.checkUpdateState();
                }

        }
    }
}
