package unnamed;

/**
 * Lifecycle owner with its own LifecycleRegistry, started and resumed counters, and pause-sent and
 * stop-sent flags that both start true.
 */
public final class AppLifecycleTracker implements ActivityEvent {
    public final androidx.lifecycle.LifecycleRegistry registry = new androidx.lifecycle.LifecycleRegistry(this);
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() {
        return this.registry;
    }
}
