/*
 * Sets how a window's layout treats the display cutout, by writing the mode straight onto its
 * layout parameters.
 */
package unnamed;

import android.view.WindowManager;

public abstract class DisplayCutoutUtils {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
