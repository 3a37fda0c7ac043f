/*
 * PopupWindow subclass whose only constructor passes context, attributes, default style attribute
 * and style resource straight to the platform.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public final class PopupWindowHelper extends PopupWindow {
    public PopupWindowHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
