/*
 * Linear bar with one BottomNavMenuView per real menu item, laid out vertically or horizontally.
 * buildMenuView recreates all children and makes sure one item is checked. updateMenuView
 * refreshes them in place unless the item count changed. setCheckedItem moves the check and then
 * refreshes.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

public final class NavigationMenu extends LinearLayout {
    public NavigationBarPresenter presenter;
    public FlatMenuItems flatMenuItems;
    public MenuItemImpl checkedItem;
    public final ClickListener2 onClickListener = new ClickListener2(this, (byte) 2);

    public NavigationMenu(Context context, boolean vertical) {
        super(context);
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(vertical ? Gravity.CENTER_HORIZONTAL | Gravity.TOP : Gravity.CENTER);
    }

    public final void initialize(MenuBuilder menu) {
        flatMenuItems = new FlatMenuItems(menu);
    }

    public final void buildMenuView() {
        removeAllViews();
        if (flatMenuItems == null) {
            return;
        }
        flatMenuItems.rebuild();
        checkedItem = null;
        // Items that are not MenuItemImpl, and separators, get no view.
        for (int i = 0; i < flatMenuItems.items.size(); i++) {
            MenuItem item = flatMenuItems.getItem(i);
            if (!(item instanceof MenuItemImpl) || item instanceof MenuSeparator) {
                continue;
            }
            BaseNavMenuView child = new BottomNavMenuView(getContext());
            child.initialize((MenuItemImpl) item);
            child.setOnClickListener(onClickListener);
            boolean vertical = getOrientation() == VERTICAL;
            // Vertical bars give each child full width. Horizontal bars give each a width of 0 and
            // weight 1, so three items take a third each.
            addView(child, new LayoutParams(vertical ? LayoutParams.MATCH_PARENT : 0, LayoutParams.WRAP_CONTENT, vertical ? 0f : 1f));
            if (item.isChecked()) {
                checkedItem = (MenuItemImpl) item;
            }
        }
        // With no checked item, the first child's item is checked. The presenter is suspended
        // meanwhile so updates reaching it return early, and its previous state is then restored.
        if (checkedItem == null && getChildCount() > 0) {
            MenuItemImpl first = ((BaseNavMenuView) getChildAt(0)).getItemData();
            boolean suspended = presenter != null && presenter.updateSuspended;
            if (presenter != null) {
                presenter.updateSuspended = true;
            }
            first.setChecked(true);
            if (presenter != null) {
                presenter.updateSuspended = suspended;
            }
            checkedItem = first;
            ((BaseNavMenuView) getChildAt(0)).setChecked(true);
        }
    }

    public final void updateMenuView() {
        if (flatMenuItems == null) {
            return;
        }
        flatMenuItems.rebuild();
        int count = 0;
        for (Object item : flatMenuItems.items) {
            if (item instanceof MenuItemImpl && !(item instanceof MenuSeparator)) {
                count++;
            }
        }
        // A different number of real items than child views means the children no longer line up,
        // so a full rebuild is done.
        if (count != getChildCount()) {
            buildMenuView();
            return;
        }
        // Children are re-initialised in the same order as the items, which relies on the count
        // matching.
        int index = 0;
        for (Object item : flatMenuItems.items) {
            if (item instanceof MenuItemImpl && !(item instanceof MenuSeparator)) {
                ((BaseNavMenuView) getChildAt(index++)).initialize((MenuItemImpl) item);
                if (((MenuItemImpl) item).isChecked()) {
                    checkedItem = (MenuItemImpl) item;
                }
            }
        }
    }

    public final void setCheckedItem(MenuItemImpl item) {
        // Reselecting the current item or choosing a non-checkable one does nothing.
        if (checkedItem == item || !item.isCheckable()) {
            return;
        }
        if (checkedItem != null && checkedItem.isChecked()) {
            checkedItem.setChecked(false);
        }
        item.setChecked(true);
        checkedItem = item;
        updateMenuView();
    }
}
