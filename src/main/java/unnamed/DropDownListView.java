/*
 * A list view for drop-down popups that, when hijackFocus is set, reports focus and window focus
 * it may not have, so its selection is drawn. listSelectionHidden can force touch mode to hide
 * that selection. measureHeightOfChildren sums item heights up to a cap, for sizing the popup.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ExpandedMenuView;

public class DropDownListView extends ExpandedMenuView {
    public final boolean hijackFocus;
    public boolean listSelectionHidden;

    public DropDownListView(Context context, boolean hijackFocus) {
        super(context, null, android.R.attr.dropDownListViewStyle);
        this.hijackFocus = hijackFocus;
        // A cache color hint of 0 is transparent, so the list draws correctly over any popup
        // background.
        setCacheColorHint(0);
    }

    @Override
    public boolean isInTouchMode() {
        // With hijackFocus on and selection hidden, reporting touch mode stops the list from
        // drawing its selector.
        return (this.hijackFocus && this.listSelectionHidden) || super.isInTouchMode();
    }

    @Override
    public boolean hasWindowFocus() {
        // Claiming window focus lets keyboard selection show even while focus stays in another
        // window.
        return this.hijackFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return this.hijackFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return this.hijackFocus || super.hasFocus();
    }

    public final void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    /**
     * Returns list padding plus child heights and dividers, capped at maxHeight; a null adapter
     * gives padding only.
     */
    public final int measureHeightOfChildren(int widthMeasureSpec, int maxHeight) {
        int paddingTop = getListPaddingTop();
        int paddingBottom = getListPaddingBottom();
        int dividerHeight = getDividerHeight();
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return paddingTop + paddingBottom;
        }
        int returnedHeight = paddingTop + paddingBottom;
        View child = null;
        int viewType = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int newType = adapter.getItemViewType(i);
            // A previous child is reused as the convert view only while the view type stays the
            // same.
            if (newType != viewType) {
                child = null;
                viewType = newType;
            }
            child = adapter.getView(i, child, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
                child.setLayoutParams(params);
            }
            // An explicit positive height is measured exactly; otherwise UNSPECIFIED lets the
            // child report its natural height.
            int heightSpec = params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            child.measure(widthMeasureSpec, heightSpec);
            // forceLayout makes a reused child lay out again with its new content.
            child.forceLayout();
            // Dividers are added only between items, not before the first.
            if (i > 0) {
                returnedHeight += dividerHeight;
            }
            returnedHeight += child.getMeasuredHeight();
            // Stops early once the cap is reached. For example, padding 8+8, items of 48 and
            // divider 1 with maxHeight 100: 16+48=64, then 64+1+48=113, so 100 is returned.
            if (returnedHeight >= maxHeight) {
                return maxHeight;
            }
        }
        return returnedHeight;
    }
}
