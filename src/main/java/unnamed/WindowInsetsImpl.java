/*
 * Answers inset queries from a platform WindowInsets. System window and stable insets are read
 * once and cached. Per-type queries are built bit by bit from those values, the root window's
 * stable insets, the display cutout and an optional array of overridden insets. getInsetsForType
 * and getMaxInsets both go through collectInsets and differ only in whether visibility is ignored.
 * The consume methods return new wrappers around consumed platform copies and leave this holder
 * untouched.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends InsetsHolder3 {
    public final WindowInsets platformInsets;
    /**
     * Indexed by a type's bit position, as set through setInsetsArray; it is read only for type
     * bits that have no case of their own.
     */
    public InsetsCompat[] overriddenInsets;
    /**
     * Lazily filled caches; reading once is enough because the platform object is final.
     */
    public InsetsCompat systemWindowInsets;
    public InsetsCompat stableInsets;
    public WindowInsetsCompat2 rootWindowInsets;

    public WindowInsetsImpl(WindowInsetsCompat2 host, WindowInsets platformInsets) {
        super(host);
        this.platformInsets = platformInsets;
    }

    @Override
    public boolean isVisible() {
        return platformInsets.isConsumed();
    }

    @Override
    public boolean isRound() {
        return platformInsets.isRound();
    }

    @Override
    public InsetsCompat getSystemInsets() {
        if (systemWindowInsets == null) {
            systemWindowInsets = InsetsCompat.of(platformInsets.getSystemWindowInsetLeft(), platformInsets.getSystemWindowInsetTop(),
                    platformInsets.getSystemWindowInsetRight(), platformInsets.getSystemWindowInsetBottom());
        }
        return systemWindowInsets;
    }

    @Override
    public InsetsCompat getStableInsetsIgnoringVisibility() {
        if (stableInsets == null) {
            stableInsets = InsetsCompat.of(platformInsets.getStableInsetLeft(), platformInsets.getStableInsetTop(),
                    platformInsets.getStableInsetRight(), platformInsets.getStableInsetBottom());
        }
        return stableInsets;
    }

    @Override
    public InsetsCompat getInsetsForType(int typeMask) {
        return collectInsets(typeMask, false);
    }

    @Override
    public InsetsCompat getMaxInsets(int typeMask) {
        return collectInsets(typeMask, true);
    }

    @Override
    public void setInsetsArray(InsetsCompat[] insets) {
        overriddenInsets = insets;
    }

    @Override
    public void setRootWindowInsets(WindowInsetsCompat2 windowInsets) {
        rootWindowInsets = windowInsets;
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        // Display cutouts exist only from Android P, so earlier versions, and windows without a
        // cutout, yield null.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P || platformInsets.getDisplayCutout() == null) return null;
        return new DisplayCutoutCompat(platformInsets.getDisplayCutout());
    }

    @Override
    public WindowInsetsCompat2 consumeSystemInsets() {
        return WindowInsetsCompat2.wrap(platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public WindowInsetsCompat2 consumeStableInsets() {
        return WindowInsetsCompat2.wrap(platformInsets.consumeStableInsets(), null);
    }

    @Override
    public WindowInsetsCompat2 consumeNavigationInsets() {
        // Before P, consumeDisplayCutout is unavailable, so value is returned instead of a new
        // wrapper.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) return value;
        return WindowInsetsCompat2.wrap(platformInsets.consumeDisplayCutout(), null);
    }

    public final InsetsCompat collectInsets(int typeMask, boolean ignoreVisibility) {
        InsetsCompat result = InsetsCompat.ZERO;
        // Visits the ten single-bit types 1, 2, 4 up to 512 and folds each one present in the mask
        // into the result with InsetsCompat.max; bits above 512 are ignored.
        for (int type = 1; type <= 512; type <<= 1) {
            if ((typeMask & type) != 0) result = InsetsCompat.max(result, insetsForType(type, ignoreVisibility));
        }
        return result;
    }

    public InsetsCompat insetsForType(int type, boolean ignoreVisibility) {
        InsetsCompat system = getSystemInsets();
        InsetsCompat stable = getStableInsetsIgnoringVisibility();
        // Root stable insets are used only once root window insets have been attached; without
        // them, type 1 uses 0 and the other cases use this window's own stable insets.
        InsetsCompat rootStable = rootWindowInsets != null ? rootWindowInsets.insets.getStableInsetsIgnoringVisibility() : null;
        switch (type) {
            case 1:
                // When visibility is ignored, a root stable top of 24 with a system top of 0 gives
                // (0, 24, 0, 0); otherwise only the system top is used.
                if (ignoreVisibility) return InsetsCompat.of(0, Math.max(rootStable != null ? rootStable.top : 0, system.top), 0, 0);
                return InsetsCompat.of(0, system.top, 0, 0);
            case 2:
                // Ignoring visibility, each of left, right and bottom takes the larger of the
                // stable base value and the system value; top is always 0 for this type.
                if (ignoreVisibility) {
                    InsetsCompat base = rootStable != null ? rootStable : stable;
                    return InsetsCompat.of(Math.max(base.left, system.left), 0, Math.max(base.right, system.right), Math.max(base.bottom, system.bottom));
                }
                InsetsCompat bounded = rootStable != null ? rootStable : stable;
                // The visible bottom is capped by the stable bottom: a system bottom of 300 with a
                // stable bottom of 48 gives 48.
                return InsetsCompat.of(system.left, 0, system.right, Math.min(system.bottom, bounded.bottom));
            case 8:
                if (ignoreVisibility) return InsetsCompat.ZERO;
                InsetsCompat limit = rootStable != null ? rootStable : stable;
                // A system bottom above the stable bottom is reported whole, so 300 over 48 gives
                // (0, 0, 0, 300); otherwise, and always when visibility is ignored, the result is
                // zero.
                return system.bottom > limit.bottom ? InsetsCompat.of(0, 0, 0, system.bottom) : InsetsCompat.ZERO;
            case 16:
                // Types 16, 32 and 64 come from the inherited getters without any visibility
                // handling.
                return getSystemGestureInsets();
            case 32:
                return getMandatorySystemGestureInsets();
            case 64:
                return getTappableElementInsets();
            case 128:
                DisplayCutoutCompat cutout = getDisplayCutout();
                if (cutout == null) return InsetsCompat.ZERO;
                // The cutout's safe insets on each side, or zero when there is no cutout.
                return InsetsCompat.of(cutout.cutout.getSafeInsetLeft(), cutout.cutout.getSafeInsetTop(),
                        cutout.cutout.getSafeInsetRight(), cutout.cutout.getSafeInsetBottom());
            default:
                // The remaining bits (4, 256, 512) read the overridden array at the bit's
                // position; for example, 256 reads index 8, so 512 needs an array of at least ten
                // entries. A missing array or a null entry gives zero.
                if (overriddenInsets != null) {
                    InsetsCompat overridden = overriddenInsets[Integer.numberOfTrailingZeros(type)];
                    if (overridden != null) return overridden;
                }
                return InsetsCompat.ZERO;
        }
    }
}
