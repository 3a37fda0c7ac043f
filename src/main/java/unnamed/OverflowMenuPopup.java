/*
 * Menu popup for an ExpandedActionView, with the mode fixed by which constructor runs. The menu
 * constructor sets kind 1 and aligns the popup to the end edge of its anchor. The submenu
 * constructor sets kind 0 and may reanchor to the host's action view. Both copy the host's
 * callbacks onto the base and into its popup if one already exists. On dismiss, each mode clears
 * the host field that referenced it before the base dismiss runs; the menu mode also closes the
 * host's menu builder.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dalbelix.app.R;

public final class OverflowMenuPopup extends MenuPopupBase {
    public final byte kind;
    public final ExpandedActionView host;

    public OverflowMenuPopup(ExpandedActionView expandedActionView, Context context, MenuBuilder menu, View anchorView) {
        super(R.attr.actionOverflowMenuStyle, 0, menu, context, anchorView, true);
        this.kind = (byte) 1;
        this.host = expandedActionView;
        this.gravity = Gravity.END;
        // The callback is stored on the base and also set on the popup when one has already been
        // created.
        MenuPresenterCallback callback = this.menuCallback = expandedActionView.callbacks;
        ListMenuPopup menuPopup = this.popup;
        if (menuPopup != null) {
            menuPopup.setCallback(callback);
        }
    }

    public OverflowMenuPopup(ExpandedActionView expandedActionView, Context context, SubMenuBuilder subMenu, View view) {
        super(R.attr.actionOverflowMenuStyle, 0, subMenu, context, view, false);
        this.kind = (byte) 0;
        this.host = expandedActionView;
        // Items shown as action buttons keep the given anchor
        if ((subMenu.item.flags & 32) != 32) {
            // When flag bit 32 is clear, the anchor becomes the host's action view, or
            // fallbackAnchor if that is null.
            View actionView = expandedActionView.actionView;
            this.anchorView = actionView == null ? (View) expandedActionView.fallbackAnchor : actionView;
        }
        MenuPresenterCallback callback = this.menuCallback = expandedActionView.callbacks;
        ListMenuPopup menuPopup = this.popup;
        if (menuPopup != null) {
            menuPopup.setCallback(callback);
        }
    }

    @Override
    public final void onDismiss() {
        switch (this.kind) {
            case 0:
                ExpandedActionView expandedActionView = this.host;
                expandedActionView.actionPopup = null;
                // Resets the host's dismiss state to 0 along with dropping its submenu popup
                // reference.
                expandedActionView.dismissState = 0;
                super.onDismiss();
                return;
            default:
                MenuBuilder menuBuilder = this.host.menuBuilder;
                if (menuBuilder != null) {
                    // The menu is closed with true before the host forgets this popup.
                    menuBuilder.close(true);
                }
                this.host.overflowPopup = null;
                super.onDismiss();
                return;
        }
    }
}
