package unnamed;

import java.util.ArrayList;

public final class LifecycleObserverHolder {
    
    public final androidx.lifecycle.LL1ll1L1IL1LlII lifecycle;
    public final ArrayList observers;
    
    public LifecycleObserverHolder(androidx.lifecycle.LL1ll1L1IL1LlII lifecycle) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList();
    }
}
