/*
 * Declares what a menu presenter must do: take a callback, bind to a menu, refresh its view, react
 * to menu close and sub-menu selection. Defaults make action-view expansion, item flagging, id and
 * state saving do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;

public interface MenuCallbackHolder {
    void setCallback(MenuPresenterCallback callback);

    default boolean flagActionItems() {
        return false;
    }

    default boolean expandItemActionView(MenuItemImpl item) {
        return false;
    }

    default boolean collapseItemActionView(MenuItemImpl item) {
        return false;
    }

    default int getId() {
        return 0;
    }

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    void initForMenu(Context context, MenuBuilder menu);

    void updateMenuView(boolean cleared);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    default Parcelable onSaveInstanceState() {
        return null;
    }

    default void onRestoreInstanceState(Parcelable state) {
    }
}
