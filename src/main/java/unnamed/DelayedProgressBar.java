/*
 * ProgressBar that holds two HideTask runnables (kinds 0 and 1), a show start time where -1 means
 * none, and a 500 ms minimum show time.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public final class DelayedProgressBar extends ProgressBar {
    public final HideTask hideTask = new HideTask(this, (byte) 0);
    public final HideTask showTask = new HideTask(this, (byte) 1);
    public long showStartTime = -1L;
    public long minShowTime = 500L;

    public DelayedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels both posted tasks, so neither runs against a view that is no longer in
        // a window.
        removeCallbacks(this.hideTask);
        removeCallbacks(this.showTask);
    }
}
