/*
 * Links a state map, under a key, to a lifecycle: attachToLifecycle starts observing the lifecycle
 * and registers key and handle with the holder, and ON_DESTROY clears the attached flag and stops
 * observing. Both fields are passed as they stand, so set them before attaching.
 */
package androidx.lifecycle;

import unnamed.ActivityEvent;
import unnamed.ActivityStateHolder;
import unnamed.LifecycleEvent;
import unnamed.SavedStateMap;
import unnamed.WindowInsetsApplier;
import unnamed.LifecycleEventObserver;

public final class SavedStateHandleController implements LifecycleEventObserver {
    public String key;
    public SavedStateMap handle;
    public boolean isAttached;

    public final void attachToLifecycle(ActivityStateHolder registry, LifecycleRegistry lifecycle) {
        // A second attach before ON_DESTROY fails, so one controller never registers its key twice
        // while attached.
        if (isAttached) WindowInsetsApplier.throwIllegalState("Already attached to lifecycleOwner");
        isAttached = true;
        lifecycle.addObserver(this);
        registry.registerProvider(key, handle);
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            isAttached = false;
            source.getLifecycle().removeObserver(this);
        }
    }
}
