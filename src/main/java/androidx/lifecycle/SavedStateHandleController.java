package androidx.lifecycle;

import unnamed.ActivityEvent;
import unnamed.ActivityStateHolder;
import unnamed.LifecycleEvent;
import unnamed.SavedStateMap;
import unnamed.WindowInsetsApplier;
import unnamed.iIIlli1IlILI;

public final class SavedStateHandleController implements iIIlli1IlILI {
    public String key;
    public SavedStateMap handle;
    public boolean isAttached;

    public final void attachToLifecycle(ActivityStateHolder registry, LL1ll1L1IL1LlII lifecycle) {
        if (isAttached) WindowInsetsApplier.throwIllegalState("Already attached to lifecycleOwner");
        isAttached = true;
        lifecycle.addObserver(this);
        registry.registerProvider(key, handle);
    }

    @Override
    public final void il11il1iIii1lIl(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            isAttached = false;
            source.getLifecycle().removeObserver(this);
        }
    }
}
