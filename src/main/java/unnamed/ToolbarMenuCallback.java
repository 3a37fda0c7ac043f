/*
 * Toolbar menu callback that leaves item selection unhandled and, when the menu changes, asks
 * every registered menu presenter to invalidate unless the overflow menu is showing.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ToolbarMenuCallback implements MenuPresenterCallback, MenuCallback {

    public final Toolbar toolbar;

    public ToolbarMenuCallback(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onItemSelected(MenuBuilder menu, MenuItem item) {
        // Returning false reports the selection as not handled here.
        return false;
    }

    @Override
    public final void onMenuChanged(MenuBuilder menu) {
        Toolbar toolbar = this.toolbar;
        ExpandedActionView expandedActionView = toolbar.menuView.presenter;
        // The change is ignored while the overflow menu is showing.
        if (expandedActionView != null && expandedActionView.isOverflowMenuShowing()) {
            return;
        }
        // Iterating the CopyOnWriteArrayList walks a snapshot, so providers added or removed
        // during invalidate do not disturb the loop.
        for (MenuPresenterEntry presenterEntry : (CopyOnWriteArrayList<MenuPresenterEntry>) toolbar.menuHostHelper.menuProviders) {
            presenterEntry.presenter.invalidate();
        }

    }
}
