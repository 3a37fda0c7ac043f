/*
 * Shared interpolator instances plus linear-interpolation helpers: lerp maps a 0..1 progression
 * onto a float range, lerpInt rounds that to int, and lerpClamped interpolates only inside a
 * progression window.
 */
package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class AnimationUtils {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator2 standardInterpolator = new TimeInterpolator2();
    public static final TimeInterpolator2 decelerateCurveInterpolator;

    static {
        new TimeInterpolator2(TimeInterpolator2.ACCELERATE_CURVE);
        decelerateCurveInterpolator = new TimeInterpolator2(TimeInterpolator2.DECELERATE_CURVE);
        new DecelerateInterpolator();
    }

    public static float lerp(float fromVal, float toVal, float progression) {
        return ((toVal - fromVal) * progression) + fromVal;
    }

    /**
     * The product is rounded before fromVal is added, so lerpInt(0, 10, 0.25f) gives round(2.5) =
     * 3.
     */
    public static int lerpInt(int fromVal, int toVal, float progression) {
        return Math.round(progression * (toVal - fromVal)) + fromVal;
    }

    public static float lerpClamped(float fromVal, float toVal, float afterStart, float beforeEnd, float progression) {
        if(progression <= afterStart) {
            return fromVal;
        }

        if(progression >= beforeEnd) {
            return toVal;
        }
        // Remaps progression from the window to 0..1; from 0 to 100 with window 0.2..0.6 at 0.4
        // gives (0.4 - 0.2) / 0.4 = 0.5, so 50.
        return AnimationUtils.lerp(fromVal, toVal, (progression - afterStart) / (beforeEnd - afterStart));
    }
}
