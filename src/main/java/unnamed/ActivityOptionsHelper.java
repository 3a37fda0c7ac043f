/*
 * Sets the allow-pass-through-on-touch-outside flag on ActivityOptions by reflection, only on API
 * level 36 and above.
 */
package unnamed;

import android.app.ActivityOptions;
import android.os.Build;

public abstract class ActivityOptionsHelper {
    public static void setPassThroughTouch(ActivityOptions options, boolean ignoreTouch) {
        if (Build.VERSION.SDK_INT < 36) return;
        try {
            ActivityOptions.class.getMethod("setAllowPassThroughOnTouchOutside", boolean.class).invoke(options, ignoreTouch);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
