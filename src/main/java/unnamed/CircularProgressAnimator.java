/*
 * Animates the single segment of a circular indeterminate indicator. A repeating main animator
 * drives animationFraction from 0 to 1 over 6000 ms, scaled by spec.progressScale. A one-shot 500
 * ms animator drives completeEndFraction, which collapses the arc. updateSegments turns both
 * fractions into the segment's rotation and end fraction. ensureAnimators must run before either
 * animator is used; the reset and start paths call it.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;

import com.dalbelix.app.R;

public final class CircularProgressAnimator extends AnimatorBase {
    public final AnimationSpec spec;
    public final TimeInterpolator interpolator;
    public ObjectAnimator animator;
    public ObjectAnimator completeEndAnimator;
    public float animationFraction;
    public float completeEndFraction;

    public int segmentIndex = 0;
	
	public AnimationHost callback = null;

    public static final TimeInterpolator2 LINEAR_INTERPOLATOR = AnimationUtils.standardInterpolator;
    public static final int[] SEGMENT_START_DELAYS = new int[]{0, 1500, 3000, 4500};
    public static final float[] COMPLETE_END_FRACTIONS = new float[]{0.1F, 0.87F};
    public static final FloatProperty2 ANIMATION_FRACTION_PROPERTY = new FloatProperty2(Float.class, "animationFraction", (byte) 7);
    public static final FloatProperty2 COMPLETE_END_FRACTION_PROPERTY = new FloatProperty2(Float.class, "completeEndFraction", (byte) 8);

    public CircularProgressAnimator(Context context, AnimationSpec spec) {
        super(1);
		this.spec = spec;
        // Easing comes from the theme attribute, with LINEAR_INTERPOLATOR as the fallback. It is
        // applied inside updateSegments, not by the animators.
        this.interpolator = WidgetUtils.resolveInterpolator(context, R.attr.motionEasingStandardInterpolator, LINEAR_INTERPOLATOR);
    }

    @Override
    public final void resetAnimation() {
        this.ensureAnimators();
		ObjectAnimator animator = this.animator;
		// Durations are applied again here so that a changed progressScale takes effect on reset.
		long duration = (long) (this.spec.progressScale * 6000.0F);
        animator.setDuration(duration);
		animator = this.completeEndAnimator;
		duration = (long) (this.spec.progressScale * 500.0F);
        animator.setDuration(duration);

        this.segmentIndex = 0;
        SegmentState segment = this.segments.get(0);
        segment.color = this.spec.indicatorColors[0];
        this.completeEndFraction = 0.0F;
    }

    @Override
    public final void startAnimation() {
        this.ensureAnimators();
        this.segmentIndex = 0;
        SegmentState segment = this.segments.get(0);
        segment.color = this.spec.indicatorColors[0];
        this.completeEndFraction = 0.0F;
        this.animator.start();
    }

    @Override
    public final void continueAnimation() {
		ObjectAnimator animator = this.completeEndAnimator;

        // Does nothing while the completion animator is missing or already running. When the
        // drawable is invisible, the completion animation is skipped and the main animator is
        // cancelled instead.
        if (animator == null || (animator.isRunning())) return;

        if (this.drawable.isVisible()) {
            this.completeEndAnimator.start();
            return;
		}
        this.cancel();
    }

    @Override
    public final void cancel() {
		ObjectAnimator animator = this.animator;

        if (animator != null) {
            animator.cancel();
		}
    }

    @Override
    public final void clearListener() {
        this.callback = null;
    }

    @Override
    public final void setAnimatorListener(AnimationHost callback) {
        this.callback = callback;
    }

    public final void updateSegments() {
        int playtime = (int) (this.animationFraction * 6000.0F);
        SegmentState segment = this.segments.get(0);
        segment.rotationDegree = 1080.0F * this.animationFraction;
        for (int delay : SEGMENT_START_DELAYS) {
            // Each of the four delays adds up to 90 degrees through its own 500 ms window. If
            // every window reaches 1, a full cycle turns 1080 + 360 = 1440 degrees.
            segment.rotationDegree += this.interpolator.getInterpolation(fractionInRange(playtime, delay, 500)) * 90.0F;
        }
        float grow = this.interpolator.getInterpolation(fractionInRange(playtime, 0, 3000));
        float shrink = this.interpolator.getInterpolation(fractionInRange(playtime, 3000, 3000));
        segment.startFraction = 0.0F;
        // With grow at 1 and shrink at 0 the arc is 0.87, and with grow equal to shrink it is 0.1.
        // The result is scaled by 1 - completeEndFraction, so a finished completion gives 0 and a
        // halfway completion gives half.
        segment.endFraction = (COMPLETE_END_FRACTIONS[0] + (COMPLETE_END_FRACTIONS[1] - COMPLETE_END_FRACTIONS[0]) * (grow - shrink)) * (1.0F - this.completeEndFraction);
    }

    public final void ensureAnimators() {
        if (this.animator == null) {
            this.animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION_PROPERTY, new float[]{0.0F, 1.0F});
            this.animator.setDuration((long) (this.spec.progressScale * 6000.0F));
            // A null interpolator gives linear timing, which keeps animationFraction proportional
            // to play time.
            this.animator.setInterpolator(null);
            this.animator.setRepeatCount(ValueAnimator.INFINITE);
            this.animator.addListener(new AnimationListener(this, (byte) 0));
		}
        if (this.completeEndAnimator == null) {
            this.completeEndAnimator = ObjectAnimator.ofFloat(this, COMPLETE_END_FRACTION_PROPERTY, new float[]{0.0F, 1.0F});
            this.completeEndAnimator.setDuration((long) (this.spec.progressScale * 500.0F));
            this.completeEndAnimator.addListener(new AnimationListener(this, (byte) 1));
		}
    }
}
