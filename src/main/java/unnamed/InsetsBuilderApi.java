/*
 * Static helpers that create a platform WindowInsets.Builder, either empty or seeded from existing
 * insets, and forward each kind of inset or the display cutout to the matching builder setter.
 * They keep no state. Callers apply them to one builder and call build themselves.
 */
package unnamed;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public abstract class InsetsBuilderApi {
    public static WindowInsets.Builder fromInsets(WindowInsets insets) {
        // The builder starts as a copy of the given insets, so only the kinds set afterwards
        // differ.
        return new WindowInsets.Builder(insets);
    }

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    public static void setDisplayCutout(WindowInsets.Builder builder, DisplayCutout cutout) {
        builder.setDisplayCutout(cutout);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }
}
