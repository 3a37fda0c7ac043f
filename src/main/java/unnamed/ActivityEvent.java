package unnamed;

public interface ActivityEvent {
    androidx.lifecycle.LL1ll1L1IL1LlII getLifecycle();
}
