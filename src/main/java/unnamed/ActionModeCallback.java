/*
 * Callbacks a ToolbarActionMode reports to: an item click that returns a boolean, the end of the
 * mode, and dismissal along with its menu.
 */
package unnamed;

import android.view.MenuItem;

public interface ActionModeCallback {
    boolean onItemClicked(ToolbarActionMode mode, MenuItem item);

    void onFinished(ToolbarActionMode mode);

    void onDismiss(ToolbarActionMode mode, MenuBuilder menu);
}
