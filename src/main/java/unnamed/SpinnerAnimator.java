/*
 * Drives an indeterminate circular indicator made of a single arc segment. A repeating 5400 ms
 * rotation animator and a 333 ms completion animator, both scaled by spec.progressScale, animate
 * float properties on this object. updateSegments turns rotationOffset and completeFraction into
 * the segment's start, end and color. startAnimation and resetAnimation reset the segment to the
 * first indicator color, and continueAnimation runs the completion animator.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

public final class SpinnerAnimator extends AnimatorBase {
    public static final FloatProperty2 ANIMATION_FRACTION = new FloatProperty2(Float.class, "animationFraction", (byte) 5);
    public static final FloatProperty2 COMPLETE_END_FRACTION = new FloatProperty2(Float.class, "completeEndFraction", (byte) 6);
    /**
     * Cycle offsets in milliseconds within the 5400 ms period: START_OFFSETS and SECOND_OFFSETS
     * open 667 ms windows that move the arc's end and start, and END_OFFSETS open 333 ms color
     * fades.
     */
    public static final int[] END_OFFSETS = new int[]{1000, 2350, 3700, 5050};
    public final AnimationSpec spec;
    public ObjectAnimator rotationAnimator;
    public final TimeInterpolator2 interpolator;
    public ObjectAnimator completeAnimator;
    public float completeFraction;
    public float rotationOffset;
    public AnimationHost listener = null;
    public int currentSegment = 0;
    public static final int[] START_OFFSETS = new int[]{0, 1350, 2700, 4050};
    public static final int[] SECOND_OFFSETS = new int[]{667, 2017, 3367, 4717};

    public SpinnerAnimator(AnimationSpec spec) {
        super(1);
        this.spec = spec;
        this.interpolator = new TimeInterpolator2();
    }

    public final void updateSegments() {
        // Maps the offset to a time within the 5400 ms cycle; for example, 0.5 gives 2700, which
        // is where the window at START_OFFSETS[2] opens.
        int playtime = (int) (this.rotationOffset * 5400.0F);
        SegmentState segment = this.segments.get(0);
        // The base arc turns 1520 degrees per cycle and its start trails its end by 20 degrees; at
        // offset 0.5, end is 760 and start is 740 before the window additions.
        float start = this.rotationOffset * 1520.0F - 20.0F;
        float end = this.rotationOffset * 1520.0F;
        for (int cycle = 0; cycle < 4; cycle++) {
            // In each cycle the end's window opens 667 ms before the start's, so the end moves
            // ahead first and the start follows, growing and then shrinking the arc.
            end += this.interpolator.getInterpolation(fractionInRange(playtime, START_OFFSETS[cycle], 667)) * 250.0F;
            start += this.interpolator.getInterpolation(fractionInRange(playtime, SECOND_OFFSETS[cycle], 667)) * 250.0F;
        }
        // A completeFraction of 0 leaves the arc as computed, and 1 moves the start onto the end,
        // collapsing the arc to zero length.
        start += (end - start) * this.completeFraction;
        // Degrees become fractions of a full turn, so values above 1 or below 0 are expected here.
        segment.startFraction = start / 360.0F;
        segment.endFraction = end / 360.0F;
        int[] colors = this.spec.indicatorColors;
        for (int cycle = 0; cycle < 4; cycle++) {
            float fade = fractionInRange(playtime, END_OFFSETS[cycle], 333);
            // Only the first cycle whose fade fraction lies between 0 and 1 sets the color;
            // outside every fade the previous color is kept.
            if (fade >= 0.0F && fade <= 1.0F) {
                // Blends toward the next color and wraps around; with three colors and
                // currentSegment 0, cycle 2 blends colors[2] into colors[0].
                int from = (cycle + this.currentSegment) % colors.length;
                int to = (from + 1) % colors.length;
                segment.color = (Integer) new ArgbEvaluator().evaluate(this.interpolator.getInterpolation(fade), colors[from], colors[to]);
                break;
            }
        }
    }

    public final void createAnimators() {
        if (this.rotationAnimator == null) {
            this.rotationAnimator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0.0F, 1.0F);
            this.rotationAnimator.setDuration((long)(this.spec.progressScale * 5400.0F));
            // A null interpolator makes ObjectAnimator interpolate linearly, and a repeat count of
            // -1 repeats forever, so the rotation runs until it is cancelled.
            this.rotationAnimator.setInterpolator(null);
            this.rotationAnimator.setRepeatCount(-1);
            this.rotationAnimator.addListener(new AnimationListener(this, (byte)0));
        }

        if (this.completeAnimator == null) {
            this.completeAnimator = ObjectAnimator.ofFloat(this, COMPLETE_END_FRACTION, 0.0F, 1.0F);
            this.completeAnimator.setDuration((long)(this.spec.progressScale * 333.0F));
            this.completeAnimator.setInterpolator(this.interpolator);
            this.completeAnimator.addListener(new AnimationListener(this, (byte)1));
        }

    }

    @Override
    public final void cancel() {
        if (this.rotationAnimator != null) {
            this.rotationAnimator.cancel();
        }

    }

    @Override
    public final void startAnimation() {
        // The animators are created lazily, so this call must come before rotationAnimator is
        // started.
        this.createAnimators();
        this.currentSegment = 0;
        this.segments.get(0).color = this.spec.indicatorColors[0];
        this.completeFraction = 0.0F;
        this.rotationAnimator.start();
    }

    @Override
    public final void continueAnimation() {
        // Nothing happens before createAnimators has run or while the completion is running; when
        // the drawable is hidden, the rotation is cancelled instead of finishing.
        if (this.completeAnimator != null && !this.completeAnimator.isRunning()) {
            if (this.drawable.isVisible()) {
                this.completeAnimator.start();
            } else {
                this.cancel();
            }
        }

    }

    @Override
    public final void setAnimatorListener(AnimationHost listener) {
        this.listener = listener;
    }

    @Override
    public final void resetAnimation() {
        this.createAnimators();
        // Durations are reapplied from the current progressScale, which createAnimators skips once
        // the animators exist; nothing is started here.
        this.rotationAnimator.setDuration((long)(this.spec.progressScale * 5400.0F));
        this.completeAnimator.setDuration((long)(this.spec.progressScale * 333.0F));
        this.currentSegment = 0;
        this.segments.get(0).color = this.spec.indicatorColors[0];
        this.completeFraction = 0.0F;
    }

    @Override
    public final void clearListener() {
        this.listener = null;
    }
}
