/*
 * Navigation bar item view. The constructor inflates a subclass-chosen layout into itself, finds
 * the icon and label, and sets the icon's top margin from a subclass-chosen dimension. initialize
 * copies a menu item's id, title, icon, description, enabled, visible and checked state onto the
 * view. setChecked shows the checked state through selection, activation, bold text and alpha.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.app.R;

public abstract class BaseNavMenuView extends FrameLayout {
    public MenuItemImpl itemData;
    public final ImageView icon;
    public final TextView label;

    public BaseNavMenuView(Context context) {
        super(context);
        // Both abstract getters are called from this constructor, before subclass fields are
        // initialized, so their answers must not depend on those fields.
        LayoutInflater.from(context).inflate(getItemLayoutResId(), this, true);
        icon = (ImageView) findViewById(R.id.navigation_bar_item_icon_view);
        label = (TextView) findViewById(R.id.navigation_bar_item_label_view);
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(getItemDefaultMarginResId());
        setClickable(true);
        setFocusable(true);
    }

    public abstract int getItemDefaultMarginResId();

    public abstract int getItemLayoutResId();

    public MenuItemImpl getItemData() {
        return itemData;
    }

    public void initialize(MenuItemImpl item) {
        itemData = item;
        setId(item.getItemId());
        label.setText(item.getTitle());
        icon.setImageDrawable(item.getIcon());
        // A missing icon is hidden with GONE so that it takes no space.
        icon.setVisibility(item.getIcon() == null ? View.GONE : View.VISIBLE);
        setContentDescription(item.getContentDescription() != null ? item.getContentDescription() : item.getTitle());
        setEnabled(item.isEnabled());
        setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        setChecked(item.isChecked());
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        setActivated(checked);
        label.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
        // Unchecked items draw the label and icon at 60 percent opacity; checked items draw them
        // fully opaque.
        label.setAlpha(checked ? 1.0f : 0.6f);
        icon.setAlpha(checked ? 1.0f : 0.6f);
    }
}
