/*
 * Closes an open submenu entry's dispatcher, then performs the given item's action with flag 4 if
 * the item is enabled and has a submenu.
 */
package unnamed;

public final class MenuVisibilityTask implements Runnable {
    public MenuVisibilityTask(SubMenuPopup owner, SubMenuEntry entry, MenuItemImpl menuItem, MenuBuilder menu) {
        this.activity = owner;
        this.menuPresenter = entry;
        this.menuItem = menuItem;
        this.menuHelper = menu;
    }

    @Override
    public final void run() {
        SubMenuPopup popup = this.activity;
        SubMenuEntry entry = this.menuPresenter;
        if (entry != null) {
            // The popup's inProgress flag is true only for the duration of this close call.
            popup.inProgress = true;
            entry.dispatcher.close(false);
            popup.inProgress = false;
        }
        final MenuItemImpl item = this.menuItem;
        if (item.isEnabled() && item.hasSubMenu()) {
            this.menuHelper.performItemAction(item, null, 4);
        }
    }

    public final SubMenuPopup activity;
    public final SubMenuEntry menuPresenter;
    public final MenuItemImpl menuItem;
    public final MenuBuilder menuHelper;
}
