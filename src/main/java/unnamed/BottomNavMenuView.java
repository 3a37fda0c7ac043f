/*
 * Bottom-navigation variant of BaseNavMenuView that only supplies its own item layout and default
 * item margin resources.
 */
package unnamed;

import android.content.Context;

import com.dalbelix.app.R;

public final class BottomNavMenuView extends BaseNavMenuView {
    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }

    public BottomNavMenuView(Context context) {
        super(context);
    }
}
