/*
 * Replaces a null ripple color with a fully transparent one, color 0.
 */
package unnamed;

import android.content.res.ColorStateList;

public final class RippleColors {
    public static ColorStateList sanitize(ColorStateList rippleColor) {
        return rippleColor != null ? rippleColor : ColorStateList.valueOf(0);
    }
}
