package unnamed;

public final class MenuVisibilityTask implements Runnable {
    public MenuVisibilityTask(CameraConfigUtils owner, SubMenuEntry entry, MenuItemData menuItem, iiii1I11IlI menu) {
        this.activity = owner;
        this.menuPresenter = entry;
        this.menuItem = menuItem;
        this.menuHelper = menu;
    }

    @Override
    public final void run() {
        SubMenuPopup popup = (SubMenuPopup) this.activity.target;
        SubMenuEntry entry = this.menuPresenter;
        if (entry != null) {
            // inProgress is true only while the close runs.
            popup.inProgress = true;
            entry.dispatcher.close(false);
            popup.inProgress = false;
        }
        final MenuItemData item = this.menuItem;
        // Disabled items, and items without a submenu, stop here.
        if (item.isEnabled() && item.hasSubMenu()) {
            this.menuHelper.I11iLlil11l11(item, null, 4);
        }
    }

    public final CameraConfigUtils activity;
    public final SubMenuEntry menuPresenter;
    public final MenuItemData menuItem;
    public final iiii1I11IlI menuHelper;
}
