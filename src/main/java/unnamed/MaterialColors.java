/*
 * Color helpers that resolve theme attributes to ARGB values and scale alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public final class MaterialColors {
    public static int resolveColor(Context context, TypedValue value) {
        // A resource reference is looked up through the context; otherwise the TypedValue's inline
        // data is the color.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static int getThemeColor(Context context, int attr, int defaultColor) {
        TypedValue value = CompatUtils.resolveThemeValue(context.getTheme(), attr);
        // An attribute that does not resolve falls back to defaultColor.
        return value == null ? defaultColor : resolveColor(context, value);
    }

    public static int applyAlpha(int color, int alpha) {
        // Scales the existing alpha by alpha/255; for example, alpha 200 with a factor of 128
        // gives 200 × 128 / 255 = 100.
        return ColorUtils.withAlpha(color, Color.alpha(color) * alpha / 255);
    }
}
