/*
 * Shows a menu as a list popup next to an anchor view. getMenuPopup creates the popup lazily,
 * passes the callback and registers this object as its dismiss listener. onDismiss drops the
 * cached popup, so the next tryShow builds a fresh one.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class MenuPopupBase implements PopupWindow.OnDismissListener {
    public final int popupStyleAttr;
    public final MenuBuilder menu;
    public final Context context;
    public final boolean overflowOnly;
    public View anchorView;
    public int gravity = Gravity.START;
    public MenuPresenterCallback menuCallback;
    public ListMenuPopup popup;

    public MenuPopupBase(int popupStyleAttr, int popupStyleRes, MenuBuilder menu, Context context, View anchorView, boolean overflowOnly) {
        this.popupStyleAttr = popupStyleAttr;
        this.menu = menu;
        this.context = context;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
    }

    /**
     * The callback is copied only at creation, so changing menuCallback later does not reach a
     * popup that already exists.
     */
    public final ListMenuPopup getMenuPopup() {
        if (this.popup == null) {
            ListMenuPopup created = new ListMenuPopup(this.context, this.menu, this.anchorView, this.popupStyleAttr, this.overflowOnly);
            created.setCallback(this.menuCallback);
            created.dismissListener = this;
            this.popup = created;
        }
        return this.popup;
    }

    public final boolean tryShow() {
        if (isShowing()) {
            // An already showing popup counts as success without re-anchoring it.
            return true;
        }
        if (this.anchorView == null) {
            // Without an anchor nothing is shown and the caller gets false.
            return false;
        }
        ListMenuPopup menuPopup = getMenuPopup();
        // Anchor and gravity are copied on every show, so field changes take effect the next time.
        menuPopup.anchorView = this.anchorView;
        menuPopup.gravity = this.gravity;
        menuPopup.show();
        return true;
    }

    public final void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    public final boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    @Override
    public void onDismiss() {
        // Dropping the reference makes isShowing false and forces a new popup on the next show.
        this.popup = null;
    }
}
