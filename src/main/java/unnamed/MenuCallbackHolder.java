package unnamed;

import android.content.Context;
import android.os.Parcelable;

public interface MenuCallbackHolder {
    void setCallback(MenuPresenterCallback callback);

    boolean flagActionItems();

    boolean expandItemActionView(MenuItemImpl item);

    boolean collapseItemActionView(MenuItemImpl item);

    int getId();

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    void initForMenu(Context context, MenuBuilder menu);

    void updateMenuView(boolean cleared);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    Parcelable onSaveInstanceState();

    void onRestoreInstanceState(Parcelable state);
}
