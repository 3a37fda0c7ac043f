/*
 * Relays Animatable2 start and end events to an AnimationHost, passing the same drawable, so the
 * host reacts to drawable animations without subclassing the framework callback.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackAdapter
        extends Animatable2.AnimationCallback {

    public final AnimationHost host;

    public AnimationCallbackAdapter(
            final AnimationHost host
    ) {
        super();
        this.host = host;
    }

    @Override
    public final void onAnimationEnd(
            final Drawable drawable
    ) {
        host.onDrawableEnd(drawable);
    }

    @Override
    public final void onAnimationStart(
            final Drawable drawable
    ) {
        host.onDrawableStart(drawable);
    }
}
