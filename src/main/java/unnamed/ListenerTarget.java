/*
 * Abstract holder for an end icon view reference.
 */
package unnamed;

import android.view.View;

public abstract class ListenerTarget {
    public View endIconView;
}
