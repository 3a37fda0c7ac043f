package androidx.lifecycle;

import unnamed.ActivityEvent;
import unnamed.ActivityStateHolder;
import unnamed.LifecycleEvent;
import unnamed.iIIlli1IlILI;

public final class LegacySavedStateHandleController$tryToAddRecreator$1 implements iIIlli1IlILI {
    public final ActivityStateHolder registry;
    public final LL1ll1L1IL1LlII lifecycle;

    public LegacySavedStateHandleController$tryToAddRecreator$1(ActivityStateHolder registry, LL1ll1L1IL1LlII lifecycle) {
        this.registry = registry;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void il11il1iIii1lIl(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            lifecycle.removeObserver(this);
            registry.runOnNextRecreation();
        }
    }
}
