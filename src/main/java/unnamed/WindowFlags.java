/*
 * Prepares a window to draw behind the system bars. configureWindow also switches off enforced
 * contrast on both the status bar and the navigation bar. configureWindowLegacy only stops decor
 * fitting.
 */
package unnamed;

import android.view.Window;

public final class WindowFlags {
    public static void configureWindow(Window window) {
        window.setDecorFitsSystemWindows(false);
        window.setNavigationBarContrastEnforced(false);
        window.setStatusBarContrastEnforced(false);
    }

    public static void configureWindowLegacy(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
