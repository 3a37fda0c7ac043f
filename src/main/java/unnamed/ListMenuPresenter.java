/*
 * Shows a MenuBuilder as a list through a MenuAdapter and opens sub-menus as dialogs. Opening a
 * sub-menu builds a dialog with DialogBuilder, backed by a nested ListMenuPresenter whose callback
 * is a MenuDialogHelper. The nested presenter feeds the dialog list, and the helper handles its
 * item clicks, list events and dismissal. Close and sub-menu-opened events go to this presenter's
 * callback when one is set. The menu view's hierarchy state is saved to a Bundle and read back
 * under a single key.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class ListMenuPresenter implements MenuCallbackHolder, AdapterView.OnItemClickListener {
    /**
     * Created lazily in onSubMenuSelected for the nested presenter. initForMenu and updateMenuView
     * refresh it only when it already exists.
     */
    public MenuAdapter adapter;
    public Context context;
    /**
     * May be null, and every use is guarded, so events are then dropped.
     */
    public MenuPresenterCallback callback;
    public MenuBuilder menu;
    public ExpandedMenuView menuView;
    public LayoutInflater inflater;

    public ListMenuPresenter(ContextWrapper contextWrapper) {
        this.context = contextWrapper;
        this.inflater = LayoutInflater.from(contextWrapper);
    }

    @Override
    public final void setCallback(MenuPresenterCallback presenterCallback) {
        throw null;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // A sub-menu with no visible items opens no dialog, and false tells the caller it was not
        // handled.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        MenuDialogHelper helper = new MenuDialogHelper();
        helper.menu = subMenu;
        Context context = subMenu.context;
        DialogBuilder resourceHandler = new DialogBuilder(context);
        // The nested presenter is built on the context held by the builder's params, not on the
        // sub-menu context.
        ListMenuPresenter listMenuPresenter = new ListMenuPresenter(resourceHandler.params.context);
        helper.presenter = listMenuPresenter;
        // The helper becomes the nested presenter's callback, so that list's close events reach
        // the helper.
        listMenuPresenter.callback = helper;
        subMenu.addMenuPresenter(listMenuPresenter, context);
        ListMenuPresenter listMenuPresenter2 = helper.presenter;
        MenuAdapter menuAdapter = listMenuPresenter2.adapter;
        // Reuses an adapter the nested presenter already has, and creates and caches one only when
        // none exists.
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(listMenuPresenter2);
            listMenuPresenter2.adapter = menuAdapter;
        }
        DialogParams dialogParams = resourceHandler.params;
        dialogParams.adapter = menuAdapter;
        dialogParams.onItemClickListener = helper;
        View view = subMenu.headerView;
        // A custom header view wins, and the icon and title are used only when the sub-menu has no
        // header view.
        if (view != null) {
            dialogParams.titleView = view;
        } else {
            dialogParams.icon = subMenu.itemIcon;
            dialogParams.title = subMenu.headerTitle;
        }
        dialogParams.listCallback = helper;
        helper.dialog = resourceHandler.create();
        // The helper also listens for the dialog's dismissal.
        helper.dialog.setOnDismissListener(helper);
        // Show the sub-menu dialog as a sub-panel window that stays above the input method.
        WindowManager.LayoutParams attributes = helper.dialog.getWindow().getAttributes();
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attributes.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        helper.dialog.show();
        // The parent callback hears about the sub-menu only after its dialog is shown.
        MenuPresenterCallback presenterCallback = this.callback;
        if (presenterCallback != null) {
            presenterCallback.notifySubMenuOpened(subMenu);
        }
        return true;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuBuilder) {
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        // The menu is stored before the adapter refresh below.
        this.menu = menuBuilder;
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void updateMenuView(boolean cleared) {
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        MenuPresenterCallback presenterCallback = this.callback;
        if (presenterCallback != null) {
            presenterCallback.notifyClosed(menuBuilder, allMenusAreClosing);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // With no menu view there is nothing to save, and null is returned instead of an empty
        // bundle.
        if (this.menuView == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        SparseArray<Parcelable> sparseArray = new SparseArray<>();
        ExpandedMenuView expandedMenuView = this.menuView;
        if (expandedMenuView != null) {
            expandedMenuView.saveHierarchyState(sparseArray);
        }
        // The key must match the one read in onRestoreInstanceState.
        bundle.putSparseParcelableArray("android:menu:list", sparseArray);
        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle made by onSaveInstanceState, since the argument is cast straight to
        // Bundle.
        SparseArray sparseParcelableArray = ((Bundle) parcelable).getSparseParcelableArray("android:menu:list");
        if (sparseParcelableArray != null) {
            this.menuView.restoreHierarchyState(sparseParcelableArray);
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The clicked position is mapped to its adapter item, which the menu performs with this
        // presenter and flag 0.
        this.menu.performItemAction(this.adapter.getItem(position), this, 0);
    }
}
