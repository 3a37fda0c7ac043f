/*
 * Refresh loop on the activity's main handler: each run refreshes the boot state and runs again
 * 250 ms later.
 */
package unnamed;

import com.dalbelix.app.DisplayActivity;

public final class PeriodicRefreshTask implements Runnable {
    public final DisplayActivity activity;

    public PeriodicRefreshTask(DisplayActivity activity, byte kind) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Removing pending copies first keeps at most one queued run, even when run is called
        // directly.
        activity.mainHandler.removeCallbacks(this);
        activity.refreshBootState();
        // The loop stops once the activity is no longer resumed or is finishing.
        if (activity.resumed && !activity.isFinishing()) activity.mainHandler.postDelayed(this, 250L);
    }
}
