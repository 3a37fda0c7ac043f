/*
 * A concrete ViewBehavior whose constructor only passes the view to ViewBaseBehavior.
 */
package unnamed;

import android.view.View;

public final class ViewBehavior extends ViewBaseBehavior {

    public ViewBehavior(View v) {
        super(v);
    }
}
