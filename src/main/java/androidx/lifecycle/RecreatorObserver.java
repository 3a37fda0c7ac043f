/*
 * Waits for ON_START, then removes itself from the given lifecycle and calls
 * registry.runOnNextRecreation(), so it runs once; it must be added to that same lifecycle.
 */
package androidx.lifecycle;

import unnamed.ActivityEvent;
import unnamed.ActivityStateHolder;
import unnamed.LifecycleEvent;
import unnamed.LifecycleEventObserver;

public final class RecreatorObserver implements LifecycleEventObserver {
    public final ActivityStateHolder registry;
    public final LifecycleRegistry lifecycle;

    public RecreatorObserver(ActivityStateHolder registry, LifecycleRegistry lifecycle) {
        this.registry = registry;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            // Removing first means a later ON_START cannot run the registry call a second time.
            lifecycle.removeObserver(this);
            registry.runOnNextRecreation();
        }
    }
}
