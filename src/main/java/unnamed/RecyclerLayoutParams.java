/*
 * Margin layout parameters with one extra fullUpdate flag; the constructors mirror the size,
 * XML-attribute and copy forms of the base class, and each starts with fullUpdate false.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    public boolean fullUpdate;

    public RecyclerLayoutParams(int width, int height) {
        super(width, height);
    }

    public RecyclerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
