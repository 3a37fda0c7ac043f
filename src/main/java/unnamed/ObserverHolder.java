/*
 * Activity base that owns a LifecycleRegistry and returns it from getLifecycle. The static
 * observerCount is shared by all instances.
 */
package unnamed;

import android.app.Activity;

public abstract class ObserverHolder extends Activity implements ActivityEvent {
    public static int observerCount;

    public final androidx.lifecycle.LifecycleRegistry lifecycle = new androidx.lifecycle.LifecycleRegistry(this);

    @Override
    public androidx.lifecycle.LifecycleRegistry getLifecycle() {
        return lifecycle;
    }
}
