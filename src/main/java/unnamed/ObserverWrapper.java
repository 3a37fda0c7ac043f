package unnamed;

public abstract class ObserverWrapper {
    public final androidx.lifecycle.LlIIlIliLlL1IiL liveData;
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

    public ObserverWrapper(androidx.lifecycle.LlIIlIliLlL1IiL liveData, ObserverCallback observer) {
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

        androidx.lifecycle.LlIIlIliLlL1IiL data = liveData;

        int level1 = data.L1IlILiL1l11Ll;
        data.L1IlILiL1l11Ll = level1 + actLvl;
        if(false != data.il11il1iIii1lIl) {
        } else {
            data.il11il1iIii1lIl = true;
            boolean changing;
            // Repeat until the active count stops changing.
            while(true) {
                try {
                    int level2 = data.L1IlILiL1l11Ll;
                    if(level1 == level2) {
                        changing = false;
                        break;
                    }
                    level1 = level2;
                } catch (Throwable e) {
                    data.il11il1iIii1lIl = false;
                    throw e;
                }
            }
            data.il11il1iIii1lIl = changing;
        }

        if(z) {
            data.L1IlILiL1l11Ll(this);
        }
    }
}
