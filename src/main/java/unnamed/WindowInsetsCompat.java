/*
 * Builds WindowInsetsCompat2 values on top of a platform WindowInsets. It starts from a
 * reflectively created empty instance, or from a source's platform insets. setSystemWindowInsets
 * can replace the system window insets. build wraps the platform object and copies the per-type
 * insets array into the result.
 */
package unnamed;

import android.view.WindowInsets;

public final class WindowInsetsCompat extends InsetsBuilderBase {
    public WindowInsets platformInsets;

    public WindowInsetsCompat() {
        platformInsets = createWindowInsets();
    }

    public WindowInsetsCompat(WindowInsetsCompat2 source) {
        super(source);
        platformInsets = source.toWindowInsets();
    }

    public static WindowInsets createWindowInsets() {
        try {
            // The constructor taking a Rect is looked up by reflection. Any reflective or runtime
            // failure yields null, after which setSystemWindowInsets does nothing and build falls
            // back to the no-argument WindowInsetsCompat2.
            return WindowInsets.class.getConstructor(android.graphics.Rect.class).newInstance(new android.graphics.Rect());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public WindowInsetsCompat2 build() {
        applyInsets();
        WindowInsetsCompat2 result = platformInsets != null ? WindowInsetsCompat2.wrap(platformInsets, null) : new WindowInsetsCompat2();
        // The per-type array is copied after wrapping, so it reaches the result's holder whichever
        // constructor built it.
        result.insets.setInsetsArray(insets);
        return result;
    }

    @Override
    public void setSystemWindowInsets(InsetsCompat value) {
        if (platformInsets != null) {
            platformInsets = platformInsets.replaceSystemWindowInsets(value.left, value.top, value.right, value.bottom);
        }
    }
}
