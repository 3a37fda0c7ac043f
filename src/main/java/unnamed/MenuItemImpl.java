/*
 * Backs one Android MenuItem. It stores title, icon, shortcuts, intent, listeners and action-view
 * state, and packs the checkable, checked, exclusive, hidden, enabled and action-button states
 * into the flags bitfield. Most setters report to the owning MenuBuilder through onItemsChanged,
 * passing true for visibility or action-provider changes and false otherwise. invoke picks which
 * handler takes a click. expandActionView and collapseActionView run the listener veto before
 * asking the menu to change the action view.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class MenuItemImpl implements MenuItem {
    public final MenuBuilder menu;
    public final int id;
    public final int groupId;
    public final int order;
    public CharSequence title;
    public CharSequence titleCondensed;
    public CharSequence contentDescription;
    public CharSequence tooltipText;
    public Intent intent;
    public char shortcutAlphabetic;
    public char shortcutNumeric;
    public Drawable icon;
    public int iconRes;
    public SubMenuBuilder subMenu;
    public MenuItem.OnMenuItemClickListener clickListener;
    public MenuItem.OnActionExpandListener expandListener;
    /**
     * Bits: 1 checkable, 2 checked, 4 exclusive, 8 hidden, 16 enabled, 32 action button. Starting
     * at 16 makes a new item enabled, visible, unchecked and not checkable. setCheckable(true)
     * then moves it to 17, and setChecked(true) to 19.
     */
    public int flags = 16;
    public int showAsAction;
    public View actionView;
    public ActionProvider actionProvider;
    /**
     * Holds the menu's answer from expandActionView and is cleared before the collapse request in
     * collapseActionView.
     */
    public boolean actionViewExpanded;

    public MenuItemImpl(MenuBuilder menu, int groupId, int id, int order, CharSequence title) {
        this.menu = menu;
        this.groupId = groupId;
        this.id = id;
        this.order = order;
        this.title = title;
    }

    /**
     * Handlers are tried in a fixed order and the first one that claims the click wins: the item's
     * click listener, the menu's dispatch, starting the intent, then the action provider's default
     * action. A listener that returns false lets the later handlers run. The result is false only
     * when none handles it.
     */
    public final boolean invoke() {
        if (this.clickListener != null && this.clickListener.onMenuItemClick(this)) {
            return true;
        }
        if (this.menu.dispatchMenuItemSelected(this.menu, this)) {
            return true;
        }
        if (this.intent != null) {
            this.menu.context.startActivity(this.intent);
            return true;
        }
        return this.actionProvider != null && this.actionProvider.onPerformDefaultAction();
    }

    public final boolean isActionButton() {
        // The action-button state is bit 32 of flags and is kept apart from showAsAction, which
        // holds what was requested.
        return (this.flags & 32) == 32;
    }

    public final void setIsActionButton(boolean isActionButton) {
        this.flags = isActionButton ? this.flags | 32 : this.flags & ~32;
    }

    /**
     * Tests the SHOW_AS_ACTION_ALWAYS bit, while requestsActionButton tests
     * SHOW_AS_ACTION_IF_ROOM. Both read showAsAction, so an item with both bits set answers true
     * to each.
     */
    public final boolean requiresActionButton() {
        return (this.showAsAction & MenuItem.SHOW_AS_ACTION_ALWAYS) == MenuItem.SHOW_AS_ACTION_ALWAYS;
    }

    public final boolean requestsActionButton() {
        return (this.showAsAction & MenuItem.SHOW_AS_ACTION_IF_ROOM) == MenuItem.SHOW_AS_ACTION_IF_ROOM;
    }

    /**
     * Clears bit 4 and sets it again only for exclusive items. This changes how setChecked behaves
     * but does not notify the menu.
     */
    public final void setExclusiveCheckable(boolean exclusive) {
        this.flags = (this.flags & ~4) | (exclusive ? 4 : 0);
    }

    /**
     * Bit 8 marks hidden, so visible is the zero state. Returns whether the flags changed: from
     * 16, hiding gives 24 and true, and hiding again gives 24 and false.
     */
    public final boolean setVisibleInt(boolean shown) {
        int old = this.flags;
        this.flags = (old & ~8) | (shown ? 0 : 8);
        return old != this.flags;
    }

    /**
     * Writes bit 2 directly, bypassing the exclusive-group path of setChecked, and notifies the
     * menu only on a real change.
     */
    public final void setCheckedInt(boolean checked) {
        int old = this.flags;
        this.flags = (old & ~2) | (checked ? 2 : 0);
        if (old != this.flags) {
            this.menu.onItemsChanged(false);
        }
    }

    @Override
    public int getItemId() {
        return this.id;
    }

    @Override
    public int getGroupId() {
        return this.groupId;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        // After notifying the menu, an attached sub-menu gets its header set to the same title.
        this.menu.onItemsChanged(false);
        if (this.subMenu != null) {
            this.subMenu.setHeaderTitle(title);
        }
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // The resource is resolved through the menu's context, so this needs a non-null menu.
        return setTitle(this.menu.context.getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return this.title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        this.titleCondensed = title;
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title while no condensed title is set.
        return this.titleCondensed != null ? this.titleCondensed : this.title;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // Zeroing the resource id stops getIcon from replacing this drawable with a lazily loaded
        // one.
        this.iconRes = 0;
        this.icon = icon;
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // Dropping the drawable makes getIcon load iconRes on its next call.
        this.icon = null;
        this.iconRes = iconRes;
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public Drawable getIcon() {
        // Loads the resource once and then zeroes iconRes, so later calls return the cached
        // drawable. With neither set the result is null.
        if (this.icon == null && this.iconRes != 0) {
            this.icon = this.menu.context.getDrawable(this.iconRes);
            this.iconRes = 0;
        }
        return this.icon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return this.intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        this.shortcutNumeric = numericChar;
        // The alphabetic shortcut is stored lower case, while the numeric one is kept as given.
        this.shortcutAlphabetic = Character.toLowerCase(alphaChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        this.shortcutNumeric = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return this.shortcutNumeric;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        this.shortcutAlphabetic = Character.toLowerCase(alphaChar);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return this.shortcutAlphabetic;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        int old = this.flags;
        this.flags = (old & ~1) | (checkable ? 1 : 0);
        if (old != this.flags) {
            this.menu.onItemsChanged(false);
        }
        return this;
    }

    @Override
    public boolean isCheckable() {
        return (this.flags & 1) == 1;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // An exclusive item is handed to the menu, which sets the checked state across its group;
        // the checked argument is not used on that path.
        if ((this.flags & 4) != 0) {
            this.menu.setExclusiveItemChecked(this);
        } else {
            setCheckedInt(checked);
        }
        return this;
    }

    @Override
    public boolean isChecked() {
        return (this.flags & 2) == 2;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        if (setVisibleInt(visible)) {
            // Only a real visibility change notifies the menu, and it passes true there, unlike
            // most setters here.
            this.menu.onItemsChanged(true);
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        return (this.flags & 8) == 0;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        // Unlike setCheckable, this notifies the menu even when the enabled bit did not change.
        this.flags = enabled ? this.flags | 16 : this.flags & ~16;
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return (this.flags & 16) != 0;
    }

    @Override
    public boolean hasSubMenu() {
        return this.subMenu != null;
    }

    @Override
    public SubMenu getSubMenu() {
        return this.subMenu;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        this.showAsAction = actionEnum;
        this.menu.onItemsChanged(false);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        this.actionView = view;
        // An explicit action view and an action provider are kept mutually exclusive; setting one
        // clears the other.
        this.actionProvider = null;
        // A view without an id takes the item id only when that id is positive, so items with id 0
        // leave the view at NO_ID.
        if (view != null && view.getId() == View.NO_ID && this.id > 0) {
            view.setId(this.id);
        }
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // Inflated with no parent, so the layout params declared on the resource root are not
        // applied here.
        return setActionView(LayoutInflater.from(this.menu.context).inflate(resId, null, false));
    }

    @Override
    public View getActionView() {
        // An explicit view wins. Otherwise the provider is asked once and its view cached for
        // later calls; with neither the result is null.
        if (this.actionView != null) {
            return this.actionView;
        }
        if (this.actionProvider != null) {
            this.actionView = this.actionProvider.onCreateActionView(this);
        }
        return this.actionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        this.actionView = null;
        this.actionProvider = actionProvider;
        // Passes true to onItemsChanged, as setVisible does.
        this.menu.onItemsChanged(true);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return this.actionProvider;
    }

    @Override
    public boolean expandActionView() {
        // Expansion needs the SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW bit and an action view, which
        // getActionView may create from the provider.
        if ((this.showAsAction & MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW) == 0 || getActionView() == null) {
            return false;
        }
        // A missing listener counts as consent. The menu's answer becomes both the stored expanded
        // state and the return value.
        if (this.expandListener == null || this.expandListener.onMenuItemActionExpand(this)) {
            this.actionViewExpanded = this.menu.expandItemActionView(this);
            return this.actionViewExpanded;
        }
        return false;
    }

    @Override
    public boolean collapseActionView() {
        if ((this.showAsAction & MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW) == 0) {
            return false;
        }
        // Checks the field rather than getActionView, so an item whose provider view was never
        // built reports success without calling the listener or the menu.
        if (this.actionView == null) {
            return true;
        }
        if (this.expandListener == null || this.expandListener.onMenuItemActionCollapse(this)) {
            // The expanded flag is cleared before the menu is asked, so it stays false even if the
            // menu reports failure.
            this.actionViewExpanded = false;
            return this.menu.collapseItemActionView(this);
        }
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return this.actionViewExpanded;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        this.expandListener = listener;
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        return this.contentDescription;
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        this.tooltipText = tooltipText;
        this.menu.onItemsChanged(false);
        return this;
    }

    @Override
    public CharSequence getTooltipText() {
        return this.tooltipText;
    }
}
