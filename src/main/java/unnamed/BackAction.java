/*
 * Runnable that asks the back-pressed dispatcher to recompute which of its callbacks are enabled,
 * each time it runs.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class BackAction implements Runnable {
    public final OnBackPressedDispatcher dispatcher;

    public BackAction(OnBackPressedDispatcher dispatcher, byte kind) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        dispatcher.updateEnabledCallbacks();
    }
}
