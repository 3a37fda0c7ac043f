package unnamed;

import android.view.MenuItem;

/**
 * Receives item selection and change events from a MenuBuilder.
 */
public interface MenuCallback {

    /**
     * Called when a menu item is selected.
     */
    boolean onItemSelected(MenuBuilder menu, MenuItem item);

    /**
     * Called when the menu changes.
     */
    void onMenuChanged(MenuBuilder menu);

}
