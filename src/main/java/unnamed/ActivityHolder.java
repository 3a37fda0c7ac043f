/*
 * Keeps the main activity and a ForegroundRefresher together in fixed fields so both can be handed
 * on as one object.
 */
package unnamed;

import com.dalbelix.app.MainActivity;

public final class ActivityHolder {
    public final MainActivity hostActivity;
    public final ForegroundRefresher refresher;

    public ActivityHolder(MainActivity hostActivity, ForegroundRefresher refresher) {
        this.hostActivity = hostActivity;
        this.refresher = refresher;
    }
}
