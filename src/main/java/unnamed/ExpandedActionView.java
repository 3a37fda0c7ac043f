/*
 * Shows a MenuBuilder as a row of action buttons inside fallbackAnchor, with an overflow button
 * and popup for items that are not action buttons. updateMenuView flags the items, rebuilds the
 * row and adds the overflow button when it is needed. Clicks on action buttons call invokeItem,
 * and other clicks open the overflow popup. A submenu opens in its own popup, anchored to its
 * matching button. initForMenu must supply the menu, and fallbackAnchor must be non-null, before
 * the row can be built or an overflow popup shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class ExpandedActionView implements MenuCallbackHolder, MenuItemInvoker, View.OnClickListener {
    public final Context context;
    public MenuBuilder menuBuilder;
    public MenuPresenterCallback callbacks;
    public ViewGroup fallbackAnchor;
    public View actionView;
    public MenuPopupBase overflowPopup;
    public MenuPopupBase actionPopup;
    public Runnable pendingOpen;
    /**
     * Set to the id of the item whose submenu was opened most recently.
     */
    public int dismissState;

    public ExpandedActionView(Context context) {
        this.context = context;
    }

    /**
     * True when at least one visible item is not an action button, meaning something belongs in
     * the overflow. False when there is no menu.
     */
    public final boolean hasOverflowItems() {
        if (this.menuBuilder == null) {
            return false;
        }
        for (MenuItemImpl item : this.menuBuilder.getVisibleItems()) {
            if (!item.isActionButton()) {
                return true;
            }
        }
        return false;
    }

    public final boolean showOverflowMenu() {
        // Refuses when a popup is already showing, when there is no menu or anchor, when an open
        // is pending, or when the popup would be empty.
        if (isOverflowMenuShowing() || this.menuBuilder == null || this.fallbackAnchor == null || this.pendingOpen != null || !hasOverflowItems()) {
            return false;
        }
        // The overflow button is the preferred anchor. Until updateMenuView creates it, the
        // container anchors the popup.
        View anchor = this.actionView != null ? this.actionView : this.fallbackAnchor;
        OverflowMenuPopup popup = new OverflowMenuPopup(this, this.context, this.menuBuilder, anchor);
        // overflowPopup is recorded only after the popup has shown, so a failed show leaves the
        // previous value in place.
        if (!popup.tryShow()) {
            return false;
        }
        this.overflowPopup = popup;
        return true;
    }

    public final boolean hideOverflowMenu() {
        // A pending open is cancelled first and counts as hiding; any stored popup is left alone.
        if (this.pendingOpen != null && this.fallbackAnchor != null) {
            this.fallbackAnchor.removeCallbacks(this.pendingOpen);
            this.pendingOpen = null;
            return true;
        }
        MenuPopupBase popup = this.overflowPopup;
        if (popup == null) {
            return false;
        }
        // overflowPopup is not cleared, so isOverflowMenuShowing depends on the popup's own
        // isShowing after it is dismissed.
        popup.dismiss();
        return true;
    }

    public final boolean isOverflowMenuShowing() {
        return this.overflowPopup != null && this.overflowPopup.isShowing();
    }

    @Override
    public final boolean invokeItem(MenuItemImpl item) {
        // Performs the item's action with no view and zero flags.
        return this.menuBuilder.performItemAction(item, null, 0);
    }

    @Override
    public final void onClick(View view) {
        // Buttons built by updateMenuView carry their item; a click on any other view opens the
        // overflow popup.
        if (view instanceof ActionMenuItemView) {
            invokeItem(((ActionMenuItemView) view).itemData);
        } else {
            showOverflowMenu();
        }
    }

    @Override
    public final void setCallback(MenuPresenterCallback callback) {
        this.callbacks = callback;
    }

    @Override
    public final boolean flagActionItems() {
        if (this.menuBuilder == null) {
            return false;
        }
        for (MenuItemImpl item : this.menuBuilder.menuItems) {
            // An item becomes an action button only if it requires or requests one; every other
            // item falls into the overflow.
            item.setIsActionButton(item.requiresActionButton() || item.requestsActionButton());
        }
        return true;
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // A submenu with no visible items is not opened, and false is returned.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        View anchor = null;
        if (this.fallbackAnchor != null) {
            // Scans every child and keeps the last button whose item is the submenu's item. If
            // none matches, actionView is used as the anchor.
            for (int i = 0; i < this.fallbackAnchor.getChildCount(); i++) {
                View child = this.fallbackAnchor.getChildAt(i);
                if (child instanceof ActionMenuItemView && ((ActionMenuItemView) child).itemData == subMenu.item) {
                    anchor = child;
                }
            }
        }
        if (anchor == null) {
            anchor = this.actionView;
        }
        this.dismissState = subMenu.item.id;
        OverflowMenuPopup popup = new OverflowMenuPopup(this, this.context, subMenu, anchor);
        this.actionPopup = popup;
        // The result of tryShow is not checked; the callback is notified and true is returned in
        // either case.
        popup.tryShow();
        if (this.callbacks != null) {
            this.callbacks.notifySubMenuOpened(subMenu);
        }
        return true;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        this.menuBuilder = menu;
    }

    @Override
    public final void updateMenuView(boolean cleared) {
        ViewGroup menuView = this.fallbackAnchor;
        // Nothing is built until both the container and the menu exist.
        if (menuView == null || this.menuBuilder == null) {
            return;
        }
        // Flags are recomputed first so the split between action and overflow items matches the
        // current menu.
        flagActionItems();
        // The row is rebuilt from scratch on every call, so buttons from the previous build are
        // removed.
        menuView.removeAllViews();
        boolean overflow = false;
        for (MenuItemImpl item : this.menuBuilder.getVisibleItems()) {
            if (!item.isActionButton()) {
                overflow = true;
                continue;
            }
            // An item that has its own action view is added as it is, instead of a generated
            // button.
            if (item.getActionView() != null) {
                menuView.addView(item.getActionView());
                continue;
            }
            ActionMenuItemView button = new ActionMenuItemView(this.context);
            button.itemData = item;
            button.itemInvoker = this;
            button.popupCallback = new MenuPopupCallback(this);
            button.setId(item.id);
            // An item with an icon shows only the icon. The title appears as text only when there
            // is no icon, and it is also the content description when none is set.
            button.setText(item.getIcon() == null ? item.getTitle() : null);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            button.setContentDescription(item.getContentDescription() != null ? item.getContentDescription() : item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(this);
            menuView.addView(button);
        }
        if (overflow) {
            // The overflow button is created once and then reused by every rebuild.
            if (this.actionView == null) {
                this.actionView = new OverflowButton(this.context, this);
            }
            menuView.addView(this.actionView);
        }
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Hides the overflow popup or cancels a pending open, dismisses any submenu popup, then
        // notifies the callback.
        hideOverflowMenu();
        if (this.actionPopup != null) {
            this.actionPopup.dismiss();
        }
        if (this.callbacks != null) {
            this.callbacks.notifyClosed(menu, allMenusAreClosing);
        }
    }
}
