/*
 * Loads drawables and, when a VmManager is set, tints them with the tint list it returns. It also
 * caches PorterDuff color filters in one static map shared by all instances.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public final class DrawableProvider {
    public static final HashMap<Integer, PorterDuffColorFilter> filterCache = new HashMap<>();
    public VmManager vmManager;

    public static DrawableProvider create() {
        return new DrawableProvider();
    }

    public final synchronized Drawable getDrawable(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        // A missing drawable or manager means the drawable is returned without any tint.
        if (drawable == null || this.vmManager == null) {
            return drawable;
        }
        ColorStateList tint = this.vmManager.getTintForDrawable(context, resId);
        if (tint != null) {
            // mutate keeps the tint from changing other drawables that share this resource's
            // constant state.
            drawable = drawable.mutate();
            drawable.setTintList(tint);
            drawable.setTintMode(TintManager.TINT_MODE);
        }
        return drawable;
    }

    /**
     * Static synchronized guards the shared HashMap; each color and mode pair is built once and
     * kept, since entries are never removed.
     */
    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        int key = (color + 31) * 31 + mode.hashCode();
        PorterDuffColorFilter filter = filterCache.get(key);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            filterCache.put(key, filter);
        }
        return filter;
    }
}
