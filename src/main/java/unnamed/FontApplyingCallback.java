/*
 * Wraps a font callback so that a retrieved typeface is first applied to a TextPaint through a
 * FontApplier and only then passed to the wrapped callback. Failure reasons go straight to the
 * wrapped callback unchanged. Because of this order, the delegate is notified only after the paint
 * already carries the new typeface.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class FontApplyingCallback extends FontCallback {

    public final Context context;

    public final FontCallback delegate;

    public final FontApplier fontHandler;

    public final TextPaint paint;

    public FontApplyingCallback(
            final FontApplier fontHandler,
            final Context context,
            final TextPaint paint,
            final FontCallback callback
    ) {
        super(0);

        this.fontHandler = fontHandler;

        this.context = context;

        this.paint = paint;

        this.delegate = callback;
    }

    @Override
    public final void onFontRetrievalFailed(final int reason) {
        this.delegate.onFontRetrievalFailed(reason);
    }

    @Override
    public final void onFontRetrieved(
            final Typeface typeface,
            final boolean isCached
    ) {
        // This runs before forwarding, so code run by the delegate can measure or draw with the
        // updated paint.
        this.fontHandler.apply(
                this.context,
                this.paint,
                typeface
        );

        this.delegate.onFontRetrieved(
                typeface,
                isCached
        );
    }
}
