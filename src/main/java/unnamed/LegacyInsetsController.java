/*
 * Controls system bar look and visibility for a window in one of two ways chosen by kind: kind 1
 * uses the window's WindowInsetsController, and any other kind edits decor-view system UI flags
 * and window flags. Each method branches on kind and applies the matching call.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class LegacyInsetsController {
    public final Window window;
    public final byte kind;
    public final Object controller;

    public LegacyInsetsController(Window window, LayoutHolder layoutHolder, byte kind) {
        this.window = window;
        this.kind = kind;
        // The controller is fetched only for kind 1 and is null otherwise; only kind 1 branches
        // cast it.
        this.controller = kind == 1 ? window.getInsetsController() : null;
    }

    public final void setSystemUiFlag(int flag) {
        View decor = window.getDecorView();
        // Read-modify-write, so flags set earlier are kept; unsetSystemUiFlag below clears only
        // the given bits.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flag);
    }

    public final void unsetSystemUiFlag(int flag) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flag);
    }

    public final void setAppearance(boolean light) {
        if (kind == 1) {
            WindowInsetsController insetsController = (WindowInsetsController) controller;
            // The mask limits the change to the light-status-bar bit, so other appearance bits
            // stay as they were.
            insetsController.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            if (light) WindowInsetsHelper.setLightNavigationBars(insetsController);
            else WindowInsetsHelper.clearLightNavigationBars(insetsController);
            return;
        }
        // Light bar flags take effect only when the window draws its own bar backgrounds and is
        // not translucent, so these window flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (light) setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        else unsetSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    public void applyControllerAppearance() {
        if (kind == 1) {
            WindowInsetsHelper.setTransientBarsBySwipe((WindowInsetsController) controller);
            return;
        }
        unsetSystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Plain immersive is swapped for sticky immersive, so a swipe shows the bars only for a
        // short time.
        setSystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public final void applyLayoutFlags() {
        if (kind == 1) {
            ((WindowInsetsController) controller).hide(WindowInsets.Type.systemBars());
            return;
        }
        // Legacy path: the fullscreen flag hides the status bar and the hide-navigation flag hides
        // the navigation bar.
        setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
