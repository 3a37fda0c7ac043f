/*
 * Base for indicator animators. It owns the drawable they render into and a segment list whose
 * size is fixed at construction, and it leaves cancel, reset and start to subclasses.
 */
package unnamed;

import java.util.ArrayList;

public abstract class AnimatorBase {
    public IndicatorDrawable drawable;
    public final ArrayList<SegmentState> segments = new ArrayList<>();

    public AnimatorBase(int segmentCount) {
        for (int i = 0; i < segmentCount; i++) {
            this.segments.add(new SegmentState());
        }
    }

    /**
     * Progress through a time window. For example, playtime 150, start 100 and duration 200 give
     * 0.25. Values fall below 0 or above 1 outside the window.
     */
    public static float fractionInRange(int playtime, int start, int duration) {
        return (playtime - start) / (float) duration;
    }

    public void registerDrawable(IndicatorDrawable drawable) {
        this.drawable = drawable;
    }

    public abstract void cancel();

    public abstract void resetAnimation();

    public abstract void startAnimation();

    public void continueAnimation() {
    }

    public void setAnimatorListener(AnimationHost listener) {
    }

    public void clearListener() {
    }
}
