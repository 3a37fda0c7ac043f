package unnamed;

import java.util.ArrayList;

public final class LifecycleObserverHolder {
    
    public final androidx.lifecycle.LL1ll1L1IL1LlII lifecycle;
    public final ArrayList observers;
    
    public LifecycleObserverHolder(androidx.lifecycle.LL1ll1L1IL1LlII lifecycle) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList();
    }

    public final void addObserver(iIIlli1IlILI observer) {
        lifecycle.addObserver(observer);
        observers.add(observer);
    }

    public final void clearObservers() {
        for (Object observer : observers) lifecycle.removeObserver(observer);
        observers.clear();
    }
}
