package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class BackAction implements Runnable {
    public final OnBackPressedDispatcher dispatcher;
    public final byte kind;

    public BackAction(OnBackPressedDispatcher dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public final void run() {
        dispatcher.updateEnabledCallbacks();
    }
}
