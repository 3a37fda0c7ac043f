/*
 * Notifies its LifecycleCallback list: start calls onEnter and stop calls onExit on each listener.
 * Both iterate over a copy, so callbacks may change the list while they run.
 */
package unnamed;

import java.util.ArrayList;

public abstract class Coordinator {
    public final ArrayList<LifecycleCallback> listeners = new ArrayList<>();

    /**
     * Removes one occurrence of the listener, if present.
     */
    public final void track(LifecycleCallback listener) {
        this.listeners.remove(listener);
    }

    public abstract void prepare();

    public void start() {
        for (LifecycleCallback listener : new ArrayList<>(this.listeners)) {
            listener.onEnter(this);
        }
    }

    public void stop() {
        for (LifecycleCallback listener : new ArrayList<>(this.listeners)) {
            listener.onExit(this);
        }
    }
}
