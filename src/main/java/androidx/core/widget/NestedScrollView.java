/*
 * A ScrollView subclass whose three-argument smoothScrollBy ignores the nested-scrolling flag and
 * delegates to the two-argument platform method.
 */
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * withNestedScrolling has no effect; dx and dy go straight to ScrollView.smoothScrollBy.
     */
    public final void smoothScrollBy(int dx, int dy, boolean withNestedScrolling) {
        smoothScrollBy(dx, dy);
    }
}
