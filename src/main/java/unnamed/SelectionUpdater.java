/*
 * Reacts to back gesture events for an OnBackPressedDispatcher. In mode 0 it scans the
 * dispatcher's callback list from the end for the last enabled entry, resets any callback already
 * in progress, and stores the found one as the new in-progress callback. In any other mode it
 * performs the same scan only when no callback is in progress. Both paths return
 * VoidResult.INSTANCE.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ListIterator;

public final class SelectionUpdater extends FunctionBase implements Transform {
    public final byte mode;
    public final OnBackPressedDispatcher owner;

    public SelectionUpdater(OnBackPressedDispatcher owner, byte mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object event) {
        byte currentMode = this.mode;
        Object found = null;
        OnBackPressedDispatcher dispatcher = this.owner;
        switch (currentMode) {
            case 0: {
                ((BackGestureEvent) event).getClass();
                CallbackList callbacks = dispatcher.onBackPressedCallbacks;
                ListIterator iterator = callbacks.listIterator(callbacks.size());

                // Last entry with the flag set, searched from the end
                while (iterator.hasPrevious()) {
                    Object candidate = iterator.previous();
                    if (((PendingAction) candidate).enabled) {
                        found = candidate;
                        break;
                    }
                }

                PendingAction action = (PendingAction) found;
                // The previous in-progress callback is reset before being replaced; if no entry is
                // enabled the field becomes null.
                if (dispatcher.inProgressCallback != null) {
                    dispatcher.resetInProgressCallback();
                }

                dispatcher.inProgressCallback = action;
                return VoidResult.INSTANCE;
            }
            default: {
                ((BackGestureEvent) event).getClass();
                if (dispatcher.inProgressCallback == null) {
                    CallbackList callbacks = dispatcher.onBackPressedCallbacks;
                    ListIterator iterator = callbacks.listIterator(callbacks.size());

                    while (iterator.hasPrevious()) {
                        Object candidate = iterator.previous();
                        if (((PendingAction) candidate).enabled) {
                            found = candidate;
                            break;
                        }
                    }

                    PendingAction action = (PendingAction) found;
                }

                return VoidResult.INSTANCE;
            }
        }
    }
}
