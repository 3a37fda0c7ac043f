/*
 * Bridges the platform insets listener to a CompatInsetsListener, converting WindowInsets into
 * WindowInsetsCompat2 and back. Below Android R it remembers the last insets it saw. New insets
 * are passed on and then followed by requestApplyInsets. A repeat of the last insets is passed on
 * without another request, which ends that cycle.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListenerWrapper implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final CompatInsetsListener listener;
    public WindowInsetsCompat2 lastInsets;

    public InsetsListenerWrapper(View view, CompatInsetsListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View target, WindowInsets platformInsets) {
        WindowInsetsCompat2 compat = WindowInsetsCompat2.wrap(platformInsets, target);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Runs before the repeat check, so it happens on every pre-R dispatch, whether or not
            // the insets repeat.
            ViewUtils.dispatchApplyWindowInsets(platformInsets, view);
            if (compat.equals(lastInsets)) {
                return listener.applyWindowInsets(target, compat).toWindowInsets();
            }
        }
        lastInsets = compat;
        WindowInsetsCompat2 result = listener.applyWindowInsets(target, compat);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return result.toWindowInsets();
        target.requestApplyInsets();
        return result.toWindowInsets();
    }
}
