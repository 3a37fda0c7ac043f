package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Provides static helpers for reading root window insets and setting scroll indicators on a view.
 */
public abstract class WindowInsetsUtil {
  public static WindowInsetsCompat2 getRootWindowInsetsCompat(View view) {
    WindowInsets rootWindowInsets = view.getRootWindowInsets();
    // Returns null when the view has no root insets, for example while it is not attached to a
    // window.
    if (rootWindowInsets == null) {
      return null;
    }
    WindowInsetsCompat2 wrap = WindowInsetsCompat2.wrap(rootWindowInsets, null);
    InsetsHolder3 insetsHolderGetInsetsHolder = wrap.insets;
    // The wrapped insets' holder is given the wrapper itself and the view's root view.
    insetsHolderGetInsetsHolder.setRootWindowInsets(wrap);
    insetsHolderGetInsetsHolder.setRootView(view.getRootView());
    return wrap;
  }

  public static void setScrollIndicatorsCompat(View view, int indicators, int mask) {
    view.setScrollIndicators(indicators, mask);
  }
}
