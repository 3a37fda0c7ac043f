package unnamed;

import android.app.Activity;

public abstract class ObserverHolder extends Activity implements ActivityEvent {
    public static int observerCount;

    public final androidx.lifecycle.LL1ll1L1IL1LlII lifecycle = new androidx.lifecycle.LL1ll1L1IL1LlII(this);

    @Override
    public androidx.lifecycle.LL1ll1L1IL1LlII getLifecycle() {
        return lifecycle;
    }
}
