/*
 * Ties a back-press callback to a lifecycle. The constructor registers this object as an observer.
 * ON_START adds the callback to the dispatcher's list, ON_STOP takes it out, and ON_DESTROY also
 * detaches this object from the lifecycle and from the callback's listeners. The inDispatcher flag
 * pairs each add with one removal, so this object never adds the callback twice.
 */
package androidx.activity;

import unnamed.ActivityEvent;
import unnamed.LifecycleEvent;
import unnamed.PendingAction;
import unnamed.LifecycleEventObserver;

public final class LifecycleOnBackPressedCancellable implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final androidx.lifecycle.LifecycleRegistry lifecycle;
    public final PendingAction callback;
    public boolean inDispatcher;

    public LifecycleOnBackPressedCancellable(OnBackPressedDispatcher dispatcher, androidx.lifecycle.LifecycleRegistry lifecycle, PendingAction callback) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.callback = callback;
        // addObserver syncs at once, so if the lifecycle is already started, onStateChanged
        // receives ON_START before the constructor returns. The fields are assigned above for that
        // reason.
        lifecycle.addObserver(this);
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            if (!inDispatcher) {
                dispatcher.onBackPressedCallbacks.add(callback);
                inDispatcher = true;
                dispatcher.updateEnabledCallbacks();
            }
        } else if (event == LifecycleEvent.ON_STOP) {
            removeFromDispatcher();
        } else if (event == LifecycleEvent.ON_DESTROY) {
            cancel();
        }
    }

    public final void removeFromDispatcher() {
        if (!inDispatcher) return;
        inDispatcher = false;
        dispatcher.onBackPressedCallbacks.remove(callback);
        // Clears the in-progress reference so the dispatcher does not keep pointing at a callback
        // that is no longer in its list.
        if (dispatcher.inProgressCallback == callback) dispatcher.inProgressCallback = null;
        dispatcher.updateEnabledCallbacks();
    }

    /**
     * A second call finds inDispatcher false, so removeFromDispatcher returns early.
     */
    public final void cancel() {
        lifecycle.removeObserver(this);
        callback.listeners.remove(this);
        removeFromDispatcher();
    }
}
