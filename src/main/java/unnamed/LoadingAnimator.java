/*
 * Drives a three-segment progress track from one repeating ObjectAnimator that animates the
 * ANIMATION_FRACTION property of this object linearly from 0 to 1. updateSegments turns the stored
 * fraction into three contiguous segments split at an eased head point and tail point.
 * startAnimation and resetAnimation both create the animator lazily and reset segment colors and
 * gaps before use. cancel stops the animator only when one has been built.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public final class LoadingAnimator extends AnimatorBase {
    public ObjectAnimator animator;

    /**
     * Arms a one-time color rotation; updateSegments clears it right after rotating, so later
     * frames keep their colors.
     */
    public boolean initialized;
    public float fraction;
    public int step = 1;


    public final IndicatorSpec spec;
    public final TimeInterpolator2 interpolator;

    public LoadingAnimator(IndicatorSpec spec) {
        super(3);

        this.spec = spec;

        this.interpolator = new TimeInterpolator2();
    }

    public final void resetSegments() {
        initialized = true;
        step = 1;
        for (SegmentState segmentState : segments) {
            segmentState.color = spec.indicatorColors[0];
            segmentState.gapSize = spec.trackGapSize / 2;
        }
    }

    public final void updateSegments() {
        int[] colors = spec.indicatorColors;
        // Rotation waits until segment 1 ends before the track end. Each color moves one segment
        // outward, and segment 0 takes colors[step % colors.length], so with 3 colors and step 1
        // it gets colors[1]. An empty color array makes the modulo throw.
        if (initialized && segments.get(1).endFraction < 1.0F) {
            segments.get(2).color = segments.get(1).color;
            segments.get(1).color = segments.get(0).color;
            segments.get(0).color = colors[step % colors.length];
            initialized = false;
        }
        segments.get(0).startFraction = 0.0F;
        float head = interpolator.getInterpolation(Math.min(1.0F, fraction));
        // The tail input runs half a cycle ahead of the head at 333/667 speed: fraction 0 gives
        // 0.5, fraction 0.5 gives about 0.75, and fraction 1 gives about 0.9993. Inputs above 1
        // are clamped.
        float tail = interpolator.getInterpolation(Math.min(1.0F, fraction * 333.0F / 667.0F + 0.5F));
        segments.get(0).endFraction = head;
        segments.get(1).startFraction = head;
        segments.get(1).endFraction = tail;
        segments.get(2).startFraction = tail;
        segments.get(2).endFraction = 1.0F;
    }

    public final void ensureAnimator() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0.0F, 1.0F);

            // The cycle length is progressScale times 333 ms, truncated; for example, 1.5 gives
            // 499 ms.
            animator.setDuration((long) (spec.progressScale * 333.0F));

            // A null interpolator makes the animator run linearly, so all easing comes from the
            // interpolator field inside updateSegments. A repeat count of -1 repeats until cancel.
            animator.setInterpolator(null);
            animator.setRepeatCount(-1);

            animator.addListener(new AnimationListener(this, (byte) 4));
        }
    }

    @Override
    public final void cancel() {
        Animator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final void startAnimation() {
        ensureAnimator();
        resetSegments();
        animator.start();
    }

    @Override
    public final void resetAnimation() {
        ensureAnimator();
        // The animator is built only once, so a later change to progressScale reaches it only
        // through this reassignment.
        animator.setDuration((long) (spec.progressScale * 333.0F));
        resetSegments();
    }

    public static final FloatProperty2 ANIMATION_FRACTION = new FloatProperty2(Float.class, "animationFraction", (byte) 10);
}
