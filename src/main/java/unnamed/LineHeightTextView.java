/*
 * Text view that, after applying a text appearance, also applies a line height taken from that
 * style when the theme allows it.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dalbelix.app.R;

public final class LineHeightTextView extends BaseTextView {

    @Override
    public final void setTextAppearance(final Context context, final int resId) {
        super.setTextAppearance(context, resId);
        // The theme flag defaults to true when absent.
        if (CompatUtils.getThemeBoolean(context.getTheme(), R.attr.textAppearanceLineHeightEnabled, true)) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(resId, StyleableIds.textAppearance);
            final Context c = getContext();
            final int[] indices = new int[] { 2, 4 };
            int lineHeight = -1;
            // Tries attribute index 2, then 4, and stops at the first non-negative size; -1 marks
            // an attribute that is not set, and if neither is set the line height is left
            // unchanged.
            for (int i = 0, gap = indices.length; i < gap && lineHeight < 0; i++) {
                lineHeight = CompatUtils.getDimensionPixelSizeCompat(c, a, indices[i], -1);
            }
            a.recycle();
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    public LineHeightTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
