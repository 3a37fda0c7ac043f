package unnamed;

public abstract class ObserverWrapper {
    public final androidx.lifecycle.LiveData liveData;
    public int version;
    public boolean active;
    public final ObserverCallback observer;

    public boolean shouldBeActive() {
        return true;
    }

    public boolean isAttachedTo(ActivityEvent ActivityEvent) {
        return false;
    }

    public void detachObserver() {
    }

    public ObserverWrapper(androidx.lifecycle.LiveData liveData, ObserverCallback observer) {
        this.liveData = liveData;
        version = -1;
        this.observer = observer;
    }

    public final void activeStateChanged(boolean z) {
        if (z == active) {
            return;
        }
        active = z;
        int actLvl = z ? 1 : -1;

        androidx.lifecycle.LiveData data = liveData;

        int level1 = data.activeCount;
        data.activeCount = level1 + actLvl;
        if(false != data.changingActiveState) {
        } else {
            data.changingActiveState = true;
            boolean changing;
            // Repeat until the active count stops changing.
            while(true) {
                try {
                    int level2 = data.activeCount;
                    if(level1 == level2) {
                        changing = false;
                        break;
                    }
                    boolean needToCallActive = level1 == 0 && level2 > 0;
                    boolean needToCallInactive = level1 > 0 && level2 == 0;
                    level1 = level2;
                    if(needToCallActive) {
                        data.onActive();
                    } else if(needToCallInactive) {
                        data.onInactive();
                    }
                } catch (Throwable e) {
                    data.changingActiveState = false;
                    throw e;
                }
            }
            data.changingActiveState = changing;
        }

        if(z) {
            data.dispatchingValue(this);
        }
    }
}
