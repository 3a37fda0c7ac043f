/*
 * Wraps platform WindowInsets behind an InsetsHolder3. It picks Api30WindowInsets from Android R
 * onward and WindowInsetsImpl before that, or a bare InsetsHolder3 when built without platform
 * insets. wrap can also attach an attached view's root insets and root view. Equality and hashing
 * follow the holder.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsCompat2 {
    public final InsetsHolder3 insets;

    public WindowInsetsCompat2(WindowInsets platformInsets) {
        this.insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new Api30WindowInsets(this, platformInsets) : new WindowInsetsImpl(this, platformInsets);
    }

    public WindowInsetsCompat2() {
        this.insets = new InsetsHolder3(this);
    }

    public static WindowInsetsCompat2 wrap(WindowInsets platformInsets, View view) {
        // requireNonNull makes a null platform object fail at once with NullPointerException; root
        // data is added only for a view that is attached to a window.
        WindowInsetsCompat2 result = new WindowInsetsCompat2(Objects.requireNonNull(platformInsets));
        if (view != null && view.isAttachedToWindow()) {
            result.insets.setRootWindowInsets(WindowInsetsUtil.getRootWindowInsetsCompat(view));
            result.insets.setRootView(view.getRootView());
        }
        return result;
    }

    public final WindowInsets toWindowInsets() {
        // Only a holder that is a WindowInsetsImpl exposes a platform object; the bare holder from
        // the no-argument constructor yields null.
        return insets instanceof WindowInsetsImpl ? ((WindowInsetsImpl) insets).platformInsets : null;
    }

    @Override
    public final boolean equals(Object o) {
        return this == o || (o instanceof WindowInsetsCompat2 && Objects.equals(insets, ((WindowInsetsCompat2) o).insets));
    }

    @Override
    public final int hashCode() {
        return insets == null ? 0 : insets.hashCode();
    }
}
