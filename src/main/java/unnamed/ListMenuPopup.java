/*
 * Shows a menu's items as a modal dropdown list anchored to a view. The constructor wires a
 * ListMenuPresenter to a MenuAdapter and registers this popup as a presenter on the menu. show
 * builds a fresh ListPopupWindow, and its width comes from measuring the item rows. When the
 * window is dismissed, onDismiss clears the window, closes the menu and unregisters the popup.
 * Choosing a submenu dismisses this popup and tries to open a MenuPopupBase for the submenu at the
 * same anchor and gravity.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ListMenuPopup implements MenuPopup, MenuCallbackHolder, PopupWindow.OnDismissListener {
    public final Context context;
    public final MenuBuilder menu;
    public final ListMenuPresenter presenter;
    public final int popupStyleAttr;
    /**
     * When true, the adapter leaves out items that are shown as action buttons.
     */
    public final boolean overflowOnly;
    public View anchorView;
    public int gravity;
    /**
     * Null before show and again after onDismiss; isShowing and getListView depend on this.
     */
    public ListPopupWindow popupWindow;
    public MenuPresenterCallback callback;
    public PopupWindow.OnDismissListener dismissListener;

    public ListMenuPopup(Context context, MenuBuilder menu, View anchorView, int popupStyleAttr, boolean overflowOnly) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.popupStyleAttr = popupStyleAttr;
        this.overflowOnly = overflowOnly;
        this.presenter = new ListMenuPresenter(new ContextWrapper(context));
        this.presenter.initForMenu(context, menu);
        // The presenter gets its own adapter, and the overflowOnly flag is copied onto it so the
        // list honours it.
        this.presenter.adapter = new MenuAdapter(this.presenter);
        this.presenter.adapter.overflowOnly = overflowOnly;
        // The menu now notifies this popup of changes and closes until onDismiss unregisters it;
        // the initForMenu call made during registration does nothing here.
        menu.addMenuPresenter(this, context);
    }

    /**
     * Measures each row with no size limit and returns the widest, capped at half the display
     * width. For example, on a 1080 px display, rows of 300 and 700 px return 540 as soon as the
     * 700 px row is seen. An empty adapter gives 0. One row view is reused across positions
     * through convertView.
     */
    public final int measureContentWidth() {
        MenuAdapter adapter = this.presenter.adapter;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = this.context.getResources().getDisplayMetrics().widthPixels / 2;
        int width = 0;
        View itemView = null;
        // A temporary FrameLayout serves only as the parent passed to getView.
        ViewGroup parent = new android.widget.FrameLayout(this.context);
        for (int i = 0; i < adapter.getCount(); i++) {
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(widthSpec, widthSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
            if (width >= maxWidth) {
                return maxWidth;
            }
        }
        return width;
    }

    @Override
    public void show() {
        // Calling show while the popup is already showing does nothing.
        if (isShowing()) {
            return;
        }
        // Without an anchor the window cannot be positioned, so throwIllegalState is called and
        // nothing is shown.
        if (this.anchorView == null) {
            WindowInsetsApplier.throwIllegalState("StandardMenuPopup cannot be used without an anchor");
            return;
        }
        ListPopupWindow window = new ListPopupWindow(this.context, null, this.popupStyleAttr, 0);
        this.popupWindow = window;
        // Any dismissal of the window runs onDismiss, which ends this popup's link to the menu.
        window.popup.setOnDismissListener(this);
        window.onItemClickListener = this.presenter;
        window.modal = true;
        window.popup.setFocusable(true);
        window.anchorView = this.anchorView;
        window.dropDownGravity = this.gravity;
        // If the style supplied no background, the theme's colorBackground is used, or opaque
        // white when that attribute does not resolve.
        if (window.getBackground() == null) {
            window.setBackgroundDrawable(new ColorDrawable(MaterialColors.getThemeColor(this.context, android.R.attr.colorBackground, 0xFFFFFFFF)));
        }
        window.setAdapter(this.presenter.adapter);
        window.setWidth(measureContentWidth());
        window.show();
        // The presenter receives the window's list view only after show, once the window has built
        // it.
        this.presenter.menuView = window.getListView();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    @Override
    public DropDownListView getListView() {
        return this.popupWindow == null ? null : this.popupWindow.getListView();
    }

    @Override
    public void onDismiss() {
        // The window is cleared first so isShowing is false. As a result, the onCloseMenu
        // triggered by menu.close below does not try to dismiss a second time.
        this.popupWindow = null;
        this.menu.close();
        // Unregistering comes after close, so this popup still receives the close and can pass
        // notifyClosed to its callback.
        this.menu.removeMenuPresenter(this);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    @Override
    public void setCallback(MenuPresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // A submenu with no visible items is refused, and false tells the caller nothing was
        // opened.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        MenuPopupBase subPopup = new MenuPopupBase(this.popupStyleAttr, 0, subMenu, this.context, this.anchorView, this.overflowOnly);
        subPopup.menuCallback = this.callback;
        subPopup.gravity = this.gravity;
        // This popup is dismissed before the submenu is shown. If tryShow then fails, neither
        // popup is visible and false is returned.
        dismiss();
        if (!subPopup.tryShow()) {
            return false;
        }
        if (this.callback != null) {
            this.callback.notifySubMenuOpened(subMenu);
        }
        return true;
    }

    /**
     * Nothing to do here, because the constructor already initialised the inner presenter.
     */
    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
    }

    @Override
    public void updateMenuView(boolean cleared) {
        this.presenter.updateMenuView(cleared);
    }

    @Override
    public void onCloseMenu(MenuBuilder closed, boolean allMenusAreClosing) {
        // Only closes of this popup's own menu are handled; closes of other menus are ignored.
        if (closed != this.menu) {
            return;
        }
        dismiss();
        if (this.callback != null) {
            this.callback.notifyClosed(closed, allMenusAreClosing);
        }
    }
}
