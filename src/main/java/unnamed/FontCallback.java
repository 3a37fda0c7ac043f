package unnamed;

import android.graphics.Typeface;

public abstract class FontCallback {
    public final int kind;

    public FontCallback(int kind) {
        this.kind = kind;
    }

    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        onTypefaceReady(typeface);
    }

    public void onFontRetrievalFailed(int reason) {
    }

    public void onTypefaceReady(Typeface typeface) {
    }
}
