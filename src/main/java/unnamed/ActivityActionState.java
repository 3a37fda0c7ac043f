/*
 * Pairs the main activity with a target string in fixed fields so both can be passed on together
 * as one value.
 */
package unnamed;

import com.dalbelix.app.MainActivity;

public final class ActivityActionState {
    public final MainActivity hostActivity;
    public final String target;

    public ActivityActionState(MainActivity hostActivity, String target) {
        this.hostActivity = hostActivity;
        this.target = target;
    }
}
