/*
 * Lifecycle observer tied to a MainActivity that calls its showResult on every ON_RESUME event and
 * ignores all other events.
 */
package unnamed;

import com.dalbelix.app.MainActivity;

public final class ActivityLifecycleObserver implements LifecycleEventObserver {
    public final MainActivity activity;

    public ActivityLifecycleObserver(MainActivity activity, byte kind) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_RESUME) {
            activity.showResult();
        }
    }
}
