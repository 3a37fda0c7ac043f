/*
 * Sets the given typeface on the paint; the context argument is not used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class FontApplier {
    public final void apply(Context context, TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);
    }
}
