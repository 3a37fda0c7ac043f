/*
 * Tracks whether one observer of a LiveData is active and keeps the LiveData's active count and
 * its onActive and onInactive calls in step. The base versions of shouldBeActive, isAttachedTo and
 * detachObserver always report active, never report attached, and do nothing.
 */
package unnamed;

public abstract class ObserverWrapper {
    public final androidx.lifecycle.LiveData liveData;
    public int version;
    public boolean active;
    public final ObserverCallback observer;

    public boolean shouldBeActive() {
        return true;
    }

    public boolean isAttachedTo(ActivityEvent owner) {
        return false;
    }

    public void detachObserver() {
    }

    public ObserverWrapper(androidx.lifecycle.LiveData liveData, ObserverCallback observer) {
        this.liveData = liveData;
        version = -1;
        this.observer = observer;
    }

    public final void activeStateChanged(boolean newActive) {
        if (newActive == active) {
            return;
        }
        active = newActive;
        int actLvl = newActive ? 1 : -1;

        androidx.lifecycle.LiveData data = liveData;

        int previousActiveCount = data.activeCount;
        data.activeCount = previousActiveCount + actLvl;
        // If an outer call is already running the loop below, this call only changes the count;
        // that loop reads activeCount again and handles the change.
        if(false != data.changingActiveState) {
        } else {
            data.changingActiveState = true;
            boolean changing;
            // Repeat until the active count stops changing.
            while(true) {
                try {
                    int activeCount = data.activeCount;
                    if(previousActiveCount == activeCount) {
                        changing = false;
                        break;
                    }
                    // Callbacks fire only when the count crosses zero: 0 to 1 calls onActive and 1
                    // to 0 calls onInactive, while 1 to 2 calls neither.
                    boolean needToCallActive = previousActiveCount == 0 && activeCount > 0;
                    boolean needToCallInactive = previousActiveCount > 0 && activeCount == 0;
                    previousActiveCount = activeCount;
                    if(needToCallActive) {
                        data.onActive();
                    } else if(needToCallInactive) {
                        data.onInactive();
                    }
                } catch (Throwable e) {
                    // The flag is cleared before the rethrow so that later changes are still
                    // handled.
                    data.changingActiveState = false;
                    throw e;
                }
            }
            data.changingActiveState = changing;
        }

        // An observer that becomes active is sent the current value.
        if(newActive) {
            data.dispatchingValue(this);
        }
    }
}
