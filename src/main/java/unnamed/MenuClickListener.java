/*
 * Handles menu item clicks in one of two modes chosen by constructor: mode 0 invokes a reflected
 * Method on a receiver, mode 1 wraps the item through a MenuWrapper and forwards it to another
 * listener. The method and target fields hold different types per mode and are cast to match.
 */
package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    public static final Class[] PARAM_TYPES = new Class[]{MenuItem.class};
    public final byte mode;
    /**
     * After the no-argument constructor both fields start null, so they must be assigned before
     * the first click.
     */
    public Object method;
    public Object target;

    public MenuClickListener() {
        this.mode = 0;
    }

    public MenuClickListener(MenuWrapper wrapper, MenuItem.OnMenuItemClickListener listener) {
        this.mode = 1;
        this.method = wrapper;
        this.target = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.mode) {
            case 0:
                Object receiver = this.target;
                Method invoked = (Method) this.method;
                try {
                    boolean handled;
                    // A boolean-returning handler decides consumption itself; any other return
                    // type counts as handled.
                    if (invoked.getReturnType() == Boolean.TYPE) {
                        handled = ((Boolean) invoked.invoke(receiver, menuItem)).booleanValue();
                    } else {
                        invoked.invoke(receiver, menuItem);
                        handled = true;
                    }

                    return handled;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            default:
                return ((MenuItem.OnMenuItemClickListener) this.target).onMenuItemClick(((MenuWrapper) this.method).wrapMenuItem(menuItem));
        }
    }
}
