package unnamed;

import android.graphics.Typeface;

public final class FontLoadCallback extends FeatureFlags {
    public boolean cancelled;
    public final Typeface typeface;
    public final CameraConfigUtils owner;

    public FontLoadCallback(CameraConfigUtils owner, Typeface typeface) {
        super(0);
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        if (!this.cancelled) {
            TextTypefaceHelper helper = (TextTypefaceHelper)this.owner.resultCallback;
            Typeface current = this.typeface;
            if (helper.applyTypeface(current)) {
                helper.recalculate(false);
            }

        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean isFallback) {
        if (!this.cancelled) {
            TextTypefaceHelper helper = (TextTypefaceHelper)this.owner.resultCallback;
            if (helper.applyTypeface(typeface)) {
                helper.recalculate(false);
            }

        }
    }
}
