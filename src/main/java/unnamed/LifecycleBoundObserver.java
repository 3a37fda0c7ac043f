/*
 * Binds a LiveData observer to an owner's lifecycle. The observer counts as active only while the
 * owner's state is STARTED or RESUMED, and it is removed from the LiveData once the owner reaches
 * DESTROYED.
 */
package unnamed;

import androidx.lifecycle.LiveData;

public final class LifecycleBoundObserver extends ObserverWrapper implements LifecycleEventObserver {
    public final ActivityEvent owner;

    public LifecycleBoundObserver(LiveData liveData, ActivityEvent owner, ObserverCallback observer) {
        super(liveData, observer);
        this.owner = owner;
    }

    @Override
    public final boolean shouldBeActive() {
        // compareTo follows the enum's declaration order, so STARTED and RESUMED pass, while
        // CREATED, INITIALIZED and DESTROYED fail.
        return owner.getLifecycle().state.compareTo(LifecycleState.STARTED) >= 0;
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        LifecycleState current = owner.getLifecycle().state;
        if (current == LifecycleState.DESTROYED) {
            liveData.removeObserver(observer);
            return;
        }
        // The state is read again after each activeStateChanged call, and the loop repeats until
        // one pass leaves it unchanged. The observer therefore settles on the final state even if
        // it changed during the call.
        LifecycleState previous = null;
        while (previous != current) {
            previous = current;
            activeStateChanged(shouldBeActive());
            current = owner.getLifecycle().state;
        }
    }

    @Override
    public final boolean isAttachedTo(ActivityEvent other) {
        return owner == other;
    }

    @Override
    public final void detachObserver() {
        owner.getLifecycle().removeObserver(this);
    }
}
