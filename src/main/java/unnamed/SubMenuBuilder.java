/*
 * A MenuBuilder that serves as the SubMenu of one MenuItemImpl in a parent menu. Selections it
 * does not consume and action-view expand or collapse requests are passed up to the parent, so
 * handling stays with the top menu. The header is either a custom view or a title and icon pair:
 * setting one side clears the other, and clearHeader clears all three. setIcon changes the owning
 * item's icon, not the header.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class SubMenuBuilder extends MenuBuilder implements SubMenu {
    public final MenuBuilder parentMenu;
    public final MenuItemImpl item;
    public CharSequence headerTitle;
    public Drawable itemIcon;
    public View headerView;

    public SubMenuBuilder(android.content.Context context, MenuBuilder parentMenu, MenuItemImpl item) {
        super(context);
        this.parentMenu = parentMenu;
        this.item = item;
    }

    @Override
    public boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Short-circuit: the parent sees the selection only when this menu's own dispatch returns
        // false, which lets the parent's callback handle the submenu's items.
        return super.dispatchMenuItemSelected(menu, item) || this.parentMenu.dispatchMenuItemSelected(menu, item);
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        this.headerTitle = title;
        this.headerView = null;
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        // Resource overloads resolve through this menu's context and defer to the value setters,
        // so the same clearing rules apply to them.
        return setHeaderTitle(this.context.getString(titleRes));
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        this.itemIcon = icon;
        this.headerView = null;
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        return setHeaderIcon(this.context.getDrawable(iconRes));
    }

    @Override
    public SubMenu setHeaderView(View view) {
        this.headerView = view;
        this.headerTitle = null;
        this.itemIcon = null;
        return this;
    }

    @Override
    public void clearHeader() {
        this.headerTitle = null;
        this.itemIcon = null;
        this.headerView = null;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        this.item.setIcon(icon);
        return this;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        this.item.setIcon(iconRes);
        return this;
    }

    @Override
    public MenuItem getItem() {
        return this.item;
    }

    @Override
    public boolean expandItemActionView(MenuItemImpl item) {
        // Expand and collapse are delegated to the parent rather than handled by this submenu's
        // inherited logic.
        return this.parentMenu.expandItemActionView(item);
    }

    @Override
    public boolean collapseItemActionView(MenuItemImpl item) {
        return this.parentMenu.collapseItemActionView(item);
    }
}
