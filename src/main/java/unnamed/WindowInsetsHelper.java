/*
 * Static wrappers over single platform calls. They set system-bar appearance and behavior on a
 * WindowInsetsController, set per-type insets on a WindowInsets.Builder, and mark a file
 * descriptor close-on-exec.
 */
package unnamed;

import android.graphics.Insets;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.io.FileDescriptor;

public abstract class WindowInsetsHelper {
    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // The mask limits the change to the light navigation flag, and a value of 0 clears it
        // while leaving other appearance flags as they were.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setCloseOnExec(FileDescriptor fileDescriptor) throws ErrnoException {
        // Makes exec'd child processes not inherit the descriptor. F_SETFD replaces the descriptor
        // flags, and failures surface as ErrnoException.
        Os.fcntlInt(fileDescriptor, OsConstants.F_SETFD, OsConstants.FD_CLOEXEC);
    }

    public static void setIgnoringVisibilityInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        // typeMask selects the inset types that get these values even while their bars are hidden;
        // the platform rejects the IME type here.
        builder.setInsetsIgnoringVisibility(typeMask, insets);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Passing the flag as both value and mask sets it alone.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setTransientBarsBySwipe(WindowInsetsController windowInsetsController) {
        // Hidden system bars then reappear temporarily after a swipe from the screen edge.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
