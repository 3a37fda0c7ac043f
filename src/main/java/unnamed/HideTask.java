/*
 * A Runnable that hides or shows a DelayedProgressBar depending on kind. Kind 0 hides the bar and
 * resets showStartTime to -1. Any other value shows the bar and records the current uptime as
 * showStartTime.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

public final class HideTask implements Runnable {
    public final DelayedProgressBar bar;
    public final byte kind;

    public HideTask(DelayedProgressBar bar, byte kind) {
        this.bar = bar;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.bar.showStartTime = -1L;
                this.bar.setVisibility(View.GONE);
                return;
            default:
                this.bar.showStartTime = SystemClock.uptimeMillis();
                this.bar.setVisibility(View.VISIBLE);
                return;
        }
    }
}
