/*
 * Resolves theme colors from attributes, including a color for the disabled state.
 * resolveThemeColor prefers the disabled entry of a stateful ColorStateList and otherwise fades
 * the plain color by the theme's disabledAlpha.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

public final class ThemeColors {
    /**
     * A negative attribute id matches states where that attribute is absent, so this entry means
     * not enabled.
     */
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    public static final int[] STATE_DEFAULT = new int[0];

    public static ColorStateList getColorStateList(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Null when the attribute is unset; the TypedArray is recycled in finally on every
            // path.
            return array.hasValue(0) ? array.getColorStateList(0) : null;
        } finally {
            array.recycle();
        }
    }

    public static int resolveColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Falls back to 0, transparent black, when the attribute cannot be read as a color.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static int resolveThemeColor(Context context, int attr) {
        ColorStateList list = getColorStateList(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(STATE_DISABLED, list.getDefaultColor());
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        // Uses 0.5 when disabledAlpha is missing or not a float.
        float alpha = value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : 0.5f;
        int color = resolveColor(context, attr);
        // Scales the existing alpha; e.g. an opaque color (alpha 255) with factor 0.5 gives
        // round(127.5) = 128.
        return ColorUtils.withAlpha(color, Math.round(Color.alpha(color) * alpha));
    }
}
