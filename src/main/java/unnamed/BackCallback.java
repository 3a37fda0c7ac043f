/*
 * Forwards a call to the back-pressed dispatcher, with the action chosen by a kind code fixed at
 * construction.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class BackCallback implements FragmentHostRef {
    public final OnBackPressedDispatcher dispatcher;
    public final byte kind;

    public BackCallback(OnBackPressedDispatcher dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public final void invoke() {
        // Kind 1 resets the in-progress back callback; any other kind value performs a full back
        // press instead.
        if (kind == 1) {
            dispatcher.resetInProgressCallback();
        } else {
            dispatcher.onBackPressed();
        }
    }
}
