package unnamed;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {
    public static void setPassThroughTouch(ActivityOptions options, boolean ignoreTouch) {
        options.setAllowPassThroughOnTouchOutside(ignoreTouch);
    }
}
