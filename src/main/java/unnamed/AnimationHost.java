package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Base listener with empty hooks for a drawable's animation start and end.
 */
public abstract class AnimationHost {
    public void onDrawableStart(Drawable drawable) {
    }

    public void onDrawableEnd(Drawable drawable) {
    }
}
