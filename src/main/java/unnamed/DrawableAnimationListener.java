/*
 * Redraws an indicator drawable on each ValueAnimator frame, but only when its spec has an inset
 * for the true state, its spacing is nonzero and the drawable is visible; any other frame is
 * ignored.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

public final class DrawableAnimationListener
        implements ValueAnimator.AnimatorUpdateListener {

    public final IndicatorDrawable drawable;

    public final IndicatorSpec state;

    public DrawableAnimationListener(
            final IndicatorDrawable drawable,
            final IndicatorSpec state
    ) {
        super();

        this.drawable = drawable;

        this.state = state;
    }

    @Override
    public final void onAnimationUpdate(
            final ValueAnimator animation
    ) {
        IndicatorSpec state = this.state;

        if (
                state.hasInsetForState(true)
                        && state.indicatorSpacing != 0
        ) {
            Drawable drawable = this.drawable;

            // A hidden drawable is not invalidated, so frames that run while it is hidden request
            // no redraw.
            if (drawable.isVisible())
                drawable.invalidateSelf();
        }
    }
}
