package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class FontApplier {
    public int textStyle;
    public float textSize;

    public final void apply(Context context, TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);
        int fake = this.textStyle & ~typeface.getStyle();
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
        paint.setTextSize(this.textSize);
    }
}
