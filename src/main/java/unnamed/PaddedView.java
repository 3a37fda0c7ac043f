/*
 * A frame layout that hosts a navigation menu view and fills it from a menu resource. The
 * constructor builds a MenuBuilder, the menu view and a presenter that links them, then inflates
 * the resource named by the menu attribute. Item selections come back through the MenuCallback
 * methods and are passed on to the listener set with setOnItemSelectedListener.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.dalbelix.app.R;

public class PaddedView extends FrameLayout implements MenuCallback {
    public final MenuBuilder menu;
    public final NavigationMenu menuView;
    public final NavigationBarPresenter presenter;
    public MenuItem.OnMenuItemClickListener selectedListener;

    public PaddedView(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        menu = new MenuBuilder(context);
        menuView = new NavigationMenu(context, vertical);
        presenter = new NavigationBarPresenter(menuView);
        // The callback and presenter must be attached before any inflation, or items added during
        // construction would not reach the view or this callback.
        menu.callback = this;
        menu.addMenuPresenter(presenter, context);
        // A vertical layout makes the menu fill the height; a horizontal one only wraps its
        // content.
        addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The fixed colour applies only when neither the layout XML nor a style has already set a
        // background.
        if (getBackground() == null) {
            setBackgroundColor(0xFFF3F4F9);
        }
        // A resource id of 0 means the attribute was not given, and then no menu is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaddedView);
        int menuRes = a.getResourceId(R.styleable.PaddedView_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            inflateMenu(menuRes);
        }
    }

    public void inflateMenu(int resId) {
        // Suspending updates stops the presenter from rebuilding the view once for every inflated
        // item; a single forced update follows once inflation and flag changes are done.
        presenter.updateSuspended = true;
        new MenuInflater(getContext()).inflate(resId, menu);
        // Each item is made exclusive-checkable, so checking one clears the others, as in a
        // single-choice bar.
        for (MenuItemImpl item : menu.menuItems) {
            item.setExclusiveCheckable(true);
            item.setCheckable(true);
        }
        presenter.updateSuspended = false;
        presenter.updateMenuView(true);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnItemSelectedListener(MenuItem.OnMenuItemClickListener listener) {
        selectedListener = listener;
    }

    @Override
    public final boolean onItemSelected(MenuBuilder menu, MenuItem item) {
        return selectedListener != null && !selectedListener.onMenuItemClick(item);
    }

    @Override
    public final void onMenuChanged(MenuBuilder menu) {
    }
}
