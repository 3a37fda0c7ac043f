/*
 * Runnable that sets a captured typeface and style on a TextView when run, letting
 * TextTypefaceHelper defer the change by posting it to the view.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TextViewFontApplier implements Runnable {
    public final TextView textView;
    public final Typeface typeface;
    public final int style;

    public TextViewFontApplier(TextView textView, Typeface typeface, int style) {
        this.textView = textView;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public final void run() {
        this.textView.setTypeface(this.typeface, this.style);
    }
}
