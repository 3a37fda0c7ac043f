package unnamed;

import com.dalbelix.app.DisplayActivity;

public final class PeriodicRefreshTask implements Runnable {
    public final DisplayActivity activity;
    public final byte kind;

    public PeriodicRefreshTask(DisplayActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.mainHandler.removeCallbacks(this);
        activity.refreshBootState();
        if (activity.resumed && !activity.isFinishing()) activity.mainHandler.postDelayed(this, 250L);
    }
}
