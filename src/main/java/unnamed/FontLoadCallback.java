/*
 * Receives the result of an asynchronous font load for a TextTypefaceHelper, applying the
 * retrieved typeface, or on failure the typeface passed in at construction, and recalculating only
 * when the helper reports the typeface was applied.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontLoadCallback extends FontCallback {
    /**
     * Set to true to drop any later result; both callbacks check it first.
     */
    public boolean cancelled;
    public final Typeface typeface;
    public final TextTypefaceHelper owner;

    public FontLoadCallback(TextTypefaceHelper owner, Typeface typeface) {
        super(0);
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        if (!this.cancelled) {
            TextTypefaceHelper helper = this.owner;
            Typeface current = this.typeface;
            if (helper.applyTypeface(current)) {
                helper.recalculate(false);
            }

        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean isFallback) {
        if (!this.cancelled) {
            TextTypefaceHelper helper = this.owner;
            if (helper.applyTypeface(typeface)) {
                helper.recalculate(false);
            }

        }
    }
}
