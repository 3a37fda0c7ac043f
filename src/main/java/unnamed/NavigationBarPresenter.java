/*
 * Links a MenuBuilder to a NavigationMenu: the constructor sets the back-reference, initForMenu
 * hands over the menu, and updateMenuView rebuilds or refreshes the views. NavigationMenu sets
 * updateSuspended while it checks a default item.
 */
package unnamed;

import android.content.Context;

public final class NavigationBarPresenter implements MenuCallbackHolder {
    public final NavigationMenu menuView;
    public boolean updateSuspended;

    public NavigationBarPresenter(NavigationMenu menuView) {
        this.menuView = menuView;
        menuView.presenter = this;
    }

    @Override
    public final void setCallback(MenuPresenterCallback callback) {
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        menuView.initialize(menu);
    }

    @Override
    public final void updateMenuView(boolean cleared) {
        // Skips updates while suspended, so checking the default item inside buildMenuView does
        // not re-enter it.
        if (updateSuspended) {
            return;
        }
        // A cleared menu rebuilds every child, while otherwise the existing children are refreshed
        // in place.
        if (cleared) {
            menuView.buildMenuView();
        } else {
            menuView.updateMenuView();
        }
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }
}
