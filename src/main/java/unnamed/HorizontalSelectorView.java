/*
 * Abstract horizontal scroll view whose subclasses must also handle adapter item-selection
 * callbacks.
 */
package unnamed;

import android.widget.HorizontalScrollView;

public abstract class HorizontalSelectorView extends HorizontalScrollView implements android.widget.AdapterView.OnItemSelectedListener {
    protected HorizontalSelectorView() {
        super(null);
    }
}
