/*
 * Adapts platform WindowInsets for API level 30 and later: each inset query maps the compat type
 * mask through InsetsTypeMap, calls the platform getter on the wrapped insets, and converts the
 * result back with InsetsCompat.fromInsets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class Api30WindowInsets extends WindowInsetsImpl {

    public static final WindowInsetsCompat2 CONSUMED = WindowInsetsCompat2.wrap(WindowInsets.CONSUMED, null);

    public Api30WindowInsets(final WindowInsetsCompat2 host, final WindowInsets impl) {
        super(host, impl);
    }

    @Override
    public InsetsCompat getInsetsForType(final int typeMask) {
        return InsetsCompat.fromInsets(platformInsets.getInsets(InsetsTypeMap.toPlatform(typeMask)));
    }

    @Override
    public InsetsCompat getMaxInsets(int typeMask) {
        // Unlike getInsetsForType, this counts the requested types even while they are hidden.
        return InsetsCompat.fromInsets(platformInsets.getInsetsIgnoringVisibility(InsetsTypeMap.toPlatform(typeMask)));
    }

    @Override
    public final void setRootView(final View view) {
        // no op
    }

}
