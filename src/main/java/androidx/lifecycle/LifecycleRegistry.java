/*
 * Holds the owner's current lifecycle state and, for each observer in insertion order, the state
 * that observer was last moved to. sync steps every observer one event at a time toward the
 * current state, dispatching each event. addObserver and moveTo both call sync. A sync started
 * during another only sets newEvent, which makes the outer loop repeat. Reaching DESTROYED clears
 * all observers after the events are delivered.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.ActivityEvent;
import unnamed.LifecycleEvent;
import unnamed.LifecycleListener;
import unnamed.LifecycleState;
import unnamed.LifecycleEventObserver;

public final class LifecycleRegistry {
    public final ActivityEvent owner;
    public final LinkedHashMap observers = new LinkedHashMap();
    public LifecycleState state = LifecycleState.INITIALIZED;
    public boolean syncing;
    public boolean newEvent;

    public LifecycleRegistry(ActivityEvent owner) {
        this.owner = owner;
    }

    public final void addObserver(Object observer) {
        if (observers.containsKey(observer)) return;
        // New observers start from INITIALIZED, or DESTROYED if the owner is destroyed. sync then
        // walks them through the events upEvent yields until they match the current state.
        observers.put(observer, state == LifecycleState.DESTROYED ? LifecycleState.DESTROYED : LifecycleState.INITIALIZED);
        sync();
    }

    public final void removeObserver(Object observer) {
        observers.remove(observer);
    }

    public final void handleLifecycleEvent(LifecycleEvent event) {
        moveTo(event.targetState());
    }

    public final void moveTo(LifecycleState next) {
        if (state == next) return;
        state = next;
        sync();
        // Clearing comes after sync so observers still receive the events that lead to DESTROYED.
        if (state == LifecycleState.DESTROYED) observers.clear();
    }

    public final void sync() {
        // A nested call only marks newEvent, so dispatch never runs re-entrantly; the outer
        // do-while makes another full pass.
        if (syncing) {
            newEvent = true;
            return;
        }
        syncing = true;
        try {
            do {
                newEvent = false;
                // Keys are snapshotted so observers added or removed during dispatch do not break
                // iteration.
                ArrayList keys = new ArrayList(observers.keySet());
                boolean down = false;
                for (Object key : keys) {
                    LifecycleState s = (LifecycleState) observers.get(key);
                    // If any observer is ahead of the current state, the pass runs in reverse, so
                    // moving down visits the newest observers first.
                    if (s != null && s.compareTo(state) > 0) down = true;
                }
                if (down) java.util.Collections.reverse(keys);
                for (Object observer : keys) {
                    while (true) {
                        LifecycleState current = (LifecycleState) observers.get(observer);
                        // Null means the observer was removed mid-pass; it gets no further events.
                        if (current == null || current == state) break;
                        LifecycleEvent event = current.compareTo(state) < 0 ? current.upEvent() : current.downEvent();
                        // When no event leads from this state, the observer is set directly to the
                        // target without a dispatch.
                        if (event == null) {
                            observers.put(observer, state);
                            break;
                        }
                        // The new state is stored before dispatch, so a nested sync triggered by
                        // the observer sees it already moved.
                        observers.put(observer, event.targetState());
                        dispatch(observer, event);
                    }
                }
            } while (newEvent);
        } finally {
            syncing = false;
        }
    }

    public final void dispatch(Object observer, LifecycleEvent event) {
        // An observer implementing both interfaces receives both forms of the event.
        if (observer instanceof LifecycleEventObserver) {
            ((LifecycleEventObserver) observer).onStateChanged(owner, event);
        }
        if (observer instanceof LifecycleListener) {
            LifecycleListener listener = (LifecycleListener) observer;
            if (event == LifecycleEvent.ON_RESUME) listener.onActivityResumed();
            else if (event == LifecycleEvent.ON_PAUSE) listener.onActivityPaused(owner);
            else if (event == LifecycleEvent.ON_DESTROY) listener.onActivityDestroy(owner);
        }
    }
}
