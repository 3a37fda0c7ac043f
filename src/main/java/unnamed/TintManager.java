/*
 * Process-wide singleton that hands out drawables and PorterDuff color filters by forwarding to a
 * DrawableProvider. getInstance lazily builds the instance and its provider while holding the
 * class lock, then installs a fresh VmManager on the provider.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintManager {
    public DrawableProvider resourceHelper;
    public static TintManager sInstance;

    public static synchronized TintManager getInstance() {
        if (sInstance == null) {
            ensureInstance();
        }
        return sInstance;
    }

    public static synchronized void ensureInstance() {
        if (sInstance == null) {
            sInstance = new TintManager();
            sInstance.resourceHelper = DrawableProvider.create();
            DrawableProvider provider = sInstance.resourceHelper;
            VmManager vmManager = new VmManager();
            // Assigning under the provider's monitor makes the new field visible to any code that
            // synchronizes on the same provider before reading vmManager.
            synchronized (provider) {
                provider.vmManager = vmManager;
            }
        }
    }

    public static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;

    public TintManager() {
    }

    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(
            final int color, final PorterDuff.Mode mode) {
        return DrawableProvider.getPorterDuffColorFilter(color, mode);
    }

    public final synchronized Drawable getDrawable(final Context context, final int resId) {
        return this.resourceHelper.getDrawable(context, resId);
    }
}
