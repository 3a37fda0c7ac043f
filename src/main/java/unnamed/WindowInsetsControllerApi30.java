/*
 * LegacyInsetsController variant whose appearance step passes the window's insets controller to
 * WindowInsetsHelper to show transient bars by swipe.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerApi30 extends LegacyInsetsController {
    public WindowInsetsControllerApi30(Window window, LayoutHolder object, byte b) {
        super(window, object, b);
    }

    @Override
    public final void applyControllerAppearance() {
        WindowInsetsHelper.setTransientBarsBySwipe((WindowInsetsController) this.controller);
    }
}
