/*
 * Base font callback. A retrieved font is passed to onTypefaceReady; failures and readiness do
 * nothing unless overridden.
 */
package unnamed;

import android.graphics.Typeface;

public abstract class FontCallback {
    public FontCallback(int kind) {
    }

    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        onTypefaceReady(typeface);
    }

    public void onFontRetrievalFailed(int reason) {
    }

    public void onTypefaceReady(Typeface typeface) {
    }
}
