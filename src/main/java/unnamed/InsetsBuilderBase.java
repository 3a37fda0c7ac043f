/*
 * Collects per-type insets in a ten-slot array indexed by the bit position of each type flag.
 * build folds them into the host through setter hooks, which are empty here and can be overridden
 * by subclasses. The status and navigation entries are merged into system window insets, and slots
 * 4, 5 and 6 feed the gesture, mandatory-gesture and tappable-element insets.
 */
package unnamed;

public abstract class InsetsBuilderBase {
    public final WindowInsetsCompat2 host;
    public InsetsCompat[] insets;

    public InsetsBuilderBase() {
        this(new WindowInsetsCompat2());
    }

    public InsetsBuilderBase(WindowInsetsCompat2 host) {
        this.host = host;
    }

    public WindowInsetsCompat2 build() {
        applyInsets();
        return host;
    }

    public void setInsets(int typeMask, InsetsCompat value) {
        // Allocated on first use, with one slot per flag bit from 1 to 512.
        if (insets == null) insets = new InsetsCompat[10];
        for (int type = 1; type <= 512; type <<= 1) {
            // Stores the value at the flag's bit position. For example, typeMask 3 fills indices 0
            // and 1, and typeMask 16 fills index 4.
            if ((typeMask & type) != 0) insets[Integer.numberOfTrailingZeros(type)] = value;
        }
    }

    public void setInsetsIgnoringVisibility(int typeMask, InsetsCompat value) {
        // Flag 8, index 3, is handed to the error helper with a message before anything else
        // happens.
        if ((typeMask & 8) != 0) {
            WindowInsetsApplier.throwIllegalArgument("Ignoring visibility inset not available for IME");
        }
    }

    public void setDisplayCutout(DisplayCutoutCompat cutout) {
    }

    public void setSystemWindowInsets(InsetsCompat value) {
    }

    public void setStableInsets(InsetsCompat value) {
    }

    public void setSystemGestureInsets(InsetsCompat value) {
    }

    public void setMandatorySystemGestureInsets(InsetsCompat value) {
    }

    public void setTappableElementInsets(InsetsCompat value) {
    }

    public final void applyInsets() {
        // If no inset was ever set, build returns the host unchanged.
        if (insets == null) return;
        InsetsCompat statusBars = insets[0];
        InsetsCompat navigationBars = insets[1];
        // A missing bar entry falls back to the host's existing inset for that type, 2 or 1, so
        // the merge below always has both inputs.
        if (navigationBars == null) navigationBars = host.insets.getInsetsForType(2);
        if (statusBars == null) statusBars = host.insets.getInsetsForType(1);
        setSystemWindowInsets(InsetsCompat.max(statusBars, navigationBars));
        if (insets[4] != null) setSystemGestureInsets(insets[4]);
        if (insets[5] != null) setMandatorySystemGestureInsets(insets[5]);
        if (insets[6] != null) setTappableElementInsets(insets[6]);
    }
}
