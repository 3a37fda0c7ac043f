/*
 * Applies a typeface and style to a weakly held TextView and can make it re-measure and redraw.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TextTypefaceHelper {
    public WeakReference<TextView> textView;
    public int style;

    public final boolean applyTypeface(Typeface typeface) {
        TextView view = this.textView.get();
        if (view == null) {
            return false;
        }
        // An attached view gets the change posted to its queue through TextViewFontApplier; a
        // detached one is updated at once. Returns false only when the view has been collected.
        if (view.isAttachedToWindow()) {
            view.post(new TextViewFontApplier(view, typeface, this.style));
        } else {
            view.setTypeface(typeface, this.style);
        }
        return true;
    }

    public final void recalculate(boolean force) {
        TextView view = this.textView.get();
        // Unless forced, only a view that has already been laid out is asked to lay out again.
        if (view != null && (force || view.isLaidOut())) {
            view.requestLayout();
            view.invalidate();
        }
    }
}
