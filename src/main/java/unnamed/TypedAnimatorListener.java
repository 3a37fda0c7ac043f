/*
 * Applies each animated Float value to a target chosen by the type byte. The targets are a bottom
 * sheet's shape drawable fraction, the alpha of two drawables followed by a redraw, a text field's
 * collapsing label expansion, or a text view's scale. The animator must produce Float values, or
 * the cast fails.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

public final class TypedAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final byte type;
    public final Object target;

    public TypedAnimatorListener(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.type) {
            case 0:
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                InnerShapeDrawable drawable = ((BottomSheetBehavior) this.target).materialShapeDrawable;
                // The sheet may have no shape drawable, and then the update is dropped.
                if (drawable != null) {
                    drawable.setFraction(progress);
                    return;
                }
                return;
            case 1:
                // The value from 0 to 1 is scaled to 0 to 255 and truncated; for example, 0.5
                // gives 127.
                int alpha = (int) (((Float) animation.getAnimatedValue()).floatValue() * 255.0f);
                AlphaHolder revealAnimatorHelper = (AlphaHolder) this.target;
                revealAnimatorHelper.background.setAlpha(alpha);
                revealAnimatorHelper.overlay.setAlpha(alpha);
                // Invalidating the view is needed for the new alpha to be redrawn.
                revealAnimatorHelper.canvasView.invalidate();
                return;
            case 2:
                ((TextInputLayout) this.target).collapsingTextHelper.setExpansionFraction(((Float) animation.getAnimatedValue()).floatValue());
                return;
            default:
                // Any type other than 0 to 2 scales both axes equally.
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                TextView textView = (TextView) this.target;
                textView.setScaleX(scale);
                textView.setScaleY(scale);
                return;
        }
    }
}
