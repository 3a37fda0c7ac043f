/*
 * Holds an item and a reflective Method field. wrapMenuItem returns its argument unchanged.
 */
package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public class MenuWrapper {
    public MenuItem wrapped;
    public Method setExclusiveCheckableMethod;

    public final MenuItem wrapMenuItem(MenuItem item) {
        return item;
    }
}
