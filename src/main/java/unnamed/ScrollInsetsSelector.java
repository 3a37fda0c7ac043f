/*
 * Picks the InsetsHelper for a NestedScrollView by platform level once, in the constructor;
 * because hosts is final the choice never changes afterwards.
 */
package unnamed;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

public final class ScrollInsetsSelector {
  public final InsetsHelper hosts;

  public ScrollInsetsSelector(NestedScrollView scrollView) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      hosts = new ModernScrollInsetsHelper(scrollView);
    } else {
      hosts = new ByteCounter((byte) 27);
    }
  }
}
