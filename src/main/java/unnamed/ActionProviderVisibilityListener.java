/*
 * Relays an action provider's visibility change to the menu that owns the linked item, marking its
 * visible-item list stale and reporting changed items; until the listener field is set, changes
 * are ignored.
 */
package unnamed;

import android.view.ActionProvider;

public final class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
    public ActionProviderVisibilityListener(MenuWrapper wrapper, ActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onActionProviderVisibilityChanged(boolean isVisible) {
        MenuItemImpl owner = this.listener;
        if (owner != null) {
            MenuBuilder menu = owner.menu;
            menu.visibleItemsStale = true;
            menu.onItemsChanged(true);
        }
    }

    public MenuItemImpl listener;

    public final ActionProvider provider;
}
