package unnamed;

public final class AppLifecycleTracker implements ActivityEvent {
    public final androidx.lifecycle.LL1ll1L1IL1LlII registry = new androidx.lifecycle.LL1ll1L1IL1LlII(this);
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;

    @Override
    public final androidx.lifecycle.LL1ll1L1IL1LlII getLifecycle() {
        return this.registry;
    }
}
