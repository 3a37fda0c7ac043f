/*
 * Static wrappers that build Insets and set a popup window's screen clipping and epicenter bounds
 * through platform calls.
 */
package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;
import android.widget.PopupWindow;

public abstract class PopupPositionHelper {
    public static Insets toInsets(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }

    public static void setClipToScreen(PopupWindow popupWindow) {
        popupWindow.setIsClippedToScreen(true);
    }

    public static void setEpicenterBounds(PopupWindow popupWindow, Rect bounds) {
        popupWindow.setEpicenterBounds(bounds);
    }
}
