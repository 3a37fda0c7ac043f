/*
 * Fetches a drawable by resource id straight from the given Context's getDrawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class DrawableResolver {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
