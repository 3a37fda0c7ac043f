/*
 * Adapts a ViewActionCallback to CompatInsetsListener: each insets dispatch forwards the view and
 * insets, plus a new PaddingHolder built from initialPadding, and returns the callback's insets.
 */
package unnamed;

import android.view.View;

public final class InsetsCallback implements CompatInsetsListener {
    public final ViewActionCallback callback;
    public final PaddingHolder initialPadding;

    public InsetsCallback(ViewActionCallback callback, PaddingHolder initialPadding, byte kind) {
        this.callback = callback;
        this.initialPadding = initialPadding;
    }

    @Override
    public final WindowInsetsCompat2 applyWindowInsets(View view, WindowInsetsCompat2 insets) {
        return callback.onApplyInsets(view, insets, new PaddingHolder(initialPadding));
    }
}
