/*
 * Default insets implementation that reports no insets: queries return zero, false or null,
 * setters do nothing, the consume methods return the wrapped value unchanged, and inset returns a
 * shared fully consumed instance. Several getters delegate to getSystemInsets, and equals and
 * hashCode go through overridable getters, so a subclass that overrides them changes both results.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

// A class for holding insets data.
public class InsetsHolder3 {

  public static final WindowInsetsCompat2 CONSUMED;

  static {
    int sdk = Build.VERSION.SDK_INT;
    // Built once at class load: the builder is chosen by SDK level (34 and up, 30 and up, 29 and
    // up, else the base one), and its result has stable, navigation and system insets consumed in
    // that order.
    CONSUMED = (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            ? new Api34InsetsBuilder()
            : sdk >= Build.VERSION_CODES.R
            ? new ItemChangeCallback()
            : sdk >= Build.VERSION_CODES.Q
            ? new InsetsBuilderCompat()
            : new WindowInsetsCompat())
                    .build()
                    .insets
                    .consumeStableInsets()
                    .insets
                    .consumeNavigationInsets()
                    .insets
                    .consumeSystemInsets();
  }

  public final WindowInsetsCompat2 value;

  public boolean isVisible() {
    return false;
  }

  public boolean isRound() {
    return false;
  }

  public InsetsHolder3(WindowInsetsCompat2 value) {
    this.value = value;
  }

  public InsetsCompat getSystemInsets() {
    return InsetsCompat.ZERO;
  }

  public InsetsCompat getInsetsForType(int typeMask) {
    return InsetsCompat.ZERO;
  }

  public void setInsetsArray(InsetsCompat[] insets) {

  }

  public InsetsCompat getTappableElementInsets() {
    return InsetsCompat.ZERO;
  }

  /**
   * Delegates to getSystemInsets, so overriding that method also changes this result and the two
   * below.
   */
  public InsetsCompat getStableInsetsIgnoringVisibility() {
    return getSystemInsets();
  }

  public InsetsCompat getMandatorySystemGestureInsets() {
    return getSystemInsets();
  }

  public InsetsCompat getSystemGestureInsets() {
    return getSystemInsets();
  }

  /**
   * Throws when the mask has the 8 bit set.
   */
  public InsetsCompat getMaxInsets(int typeMask) {
    // Bit 8 of the type mask is the IME.
    if ((typeMask & 8) != 0) {
      // Queries whose mask includes 8 are rejected here instead of returning zero insets.
      WindowInsetsApplier.throwIllegalArgument(
              "Unable to query the maximum insets for IME");
      return null;
    }
    return InsetsCompat.ZERO;
  }

  public DisplayCutoutCompat getDisplayCutout() {
    return null;
  }

  public void setRootView(View host) {

  }

  public void setVisibility(int typeMask) {

  }

  public void setRootWindowInsets(WindowInsetsCompat2 windowInsets) {

  }

  public void setSystemWindowInsets(InsetsCompat insets) {

  }

  public WindowInsetsCompat2 consumeSystemInsets() {
    return value;
  }

  public WindowInsetsCompat2 consumeStableInsets() {
    return value;
  }

  public WindowInsetsCompat2 consumeNavigationInsets() {
    return value;
  }

  /**
   * Every offset gives the same shared CONSUMED instance; the arguments are ignored.
   */
  public WindowInsetsCompat2 inset(int left, int top, int right, int bottom) {
    return CONSUMED;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof InsetsHolder3)) {
      return false;
    }
    InsetsHolder3 that = (InsetsHolder3) o;
    // Compares through the getters rather than the wrapped value, so two holders over different
    // values are equal when all five getters agree.
    return isVisible() == that.isVisible()
            && isRound() == that.isRound()
            && Objects.equals(getSystemInsets(), that.getSystemInsets())
            && Objects.equals(getTappableElementInsets(), that.getTappableElementInsets())
            && Objects.equals(getDisplayCutout(), that.getDisplayCutout());
  }

  @Override
  public int hashCode() {
    // Hashes the same five getters that equals compares, so equal holders get equal hash codes.
    return Objects.hash(
            isVisible(),
            isRound(),
            getSystemInsets(),
            getTappableElementInsets(),
            getDisplayCutout());
  }
}
