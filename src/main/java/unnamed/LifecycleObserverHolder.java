/*
 * Adds observers to a LifecycleRegistry and records them, so clearObservers can remove each one it
 * added and empty the list. Observers registered on the registry by other means are not touched.
 */
package unnamed;

import java.util.ArrayList;

public final class LifecycleObserverHolder {
    
    public final androidx.lifecycle.LifecycleRegistry lifecycle;
    public final ArrayList observers;
    
    public LifecycleObserverHolder(androidx.lifecycle.LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList();
    }

    public final void addObserver(LifecycleEventObserver observer) {
        lifecycle.addObserver(observer);
        observers.add(observer);
    }

    public final void clearObservers() {
        for (Object observer : observers) lifecycle.removeObserver(observer);
        observers.clear();
    }
}
