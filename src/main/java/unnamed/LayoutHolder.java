/*
 * Type without fields; its constructor takes a View and keeps no reference to it.
 */
package unnamed;

import android.view.View;

public final class LayoutHolder {
    public LayoutHolder(View view) {
    }
}
