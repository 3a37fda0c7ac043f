package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

public final class NavigationBarPresenter implements MenuCallbackHolder {
    public final NavigationMenu menuView;
    public MenuBuilder menu;
    public MenuPresenterCallback callback;
    public boolean updateSuspended;
    public int id;

    public NavigationBarPresenter(NavigationMenu menuView) {
        this.menuView = menuView;
        menuView.presenter = this;
    }

    @Override
    public final void setCallback(MenuPresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuItemImpl item) {
        return false;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemImpl item) {
        return false;
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        menuView.initialize(menu);
    }

    @Override
    public final void updateMenuView(boolean cleared) {
        if (updateSuspended) {
            return;
        }
        if (cleared) {
            menuView.buildMenuView();
        } else {
            menuView.updateMenuView();
        }
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (callback != null) {
            callback.notifyClosed(menu, allMenusAreClosing);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt(StringDecoder.decode(new byte[]{}, ""), menuView.getSelectedItemId());
        return state;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle && menu != null) {
            MenuItem item = menu.findItem(((Bundle) state).getInt(StringDecoder.decode(new byte[]{}, "")));
            if (item instanceof MenuItemImpl) {
                menuView.setCheckedItem((MenuItemImpl) item);
            }
        }
    }
}
