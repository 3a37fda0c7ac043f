/*
 * Copies each animator duration scale that the platform reports into the shared FrameScheduler's
 * durationScale field.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final FrameScheduler scheduler;

    public DurationScaleListener(FrameScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void onChanged(float scale) {
        this.scheduler.durationScale = scale;
    }
}
