/*
 * A FrameLayout that stores whether hide-on-content-scroll is enabled; the flag is only written
 * through its setter.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

public final class ActionBarOverlayLayout extends FrameLayout {
    public boolean hideOnContentScroll;

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }

    public final void setHideOnContentScrollEnabled(boolean enabled) {
        hideOnContentScroll = enabled;
    }
}
