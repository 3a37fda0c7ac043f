/*
 * A centered, clickable text view for one menu item. A click with no click listener goes to the
 * item invoker, and touches on items with submenus go first to the forwarding listener.
 */
package androidx.appcompat.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;

import unnamed.AbstractMarker;
import unnamed.MenuItemForwardingListener;
import unnamed.MenuItemImpl;
import unnamed.MenuItemInvoker;

public class ActionMenuItemView extends android.widget.TextView {
    public MenuItemInvoker itemInvoker;
    public MenuItemImpl itemData;
    public AbstractMarker popupCallback;
    public final MenuItemForwardingListener forwardingListener;

    public ActionMenuItemView(Context context) {
        this(context, null);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp converted to pixels for the current density; at density 2.0 this gives 24px on
        // every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPaddingRelative(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        forwardingListener = new MenuItemForwardingListener(this);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // super.performClick runs first so a listener still fires. The invoker is used only when
        // no listener is set and both invoker and item are assigned.
        if (!hasOnClickListeners() && itemInvoker != null && itemData != null) {
            return itemInvoker.invokeItem(itemData);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The forwarding listener sees the touch only for items with a submenu. If it reports the
        // touch handled, normal click handling is skipped.
        if (itemData != null && itemData.hasSubMenu() && forwardingListener.onTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
