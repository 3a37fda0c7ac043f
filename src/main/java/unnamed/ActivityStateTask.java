/*
 * Deferred check run on a display activity after a guest boot attempt. It acts only while the
 * activity still targets the same boot id. It then clears the restart flag. If the runtime's
 * active launch carries that token, it may record the boot as skipped, hold retries off for 500 ms
 * and refresh boot state when the activity is resumed.
 */
package unnamed;

import android.os.SystemClock;

import com.dalbelix.app.DisplayActivity;

public final class ActivityStateTask implements Runnable {
    public ActivityStateTask(DisplayActivity displayActivity, long bootId, boolean skipRequested, long pauseCount) {
        this.activity = displayActivity;
        this.bootId = bootId;
        this.skipRequested = skipRequested;
        this.pauseCount = pauseCount;
    }

    @Override
    public final void run() {
        boolean skip;
        DisplayActivity displayActivity = this.activity;
        long bootId = this.bootId;
        boolean skipRequested = this.skipRequested;
        long pauseCount = this.pauseCount;
        // A newer boot target makes this task stale, so nothing is touched, not even the restart
        // flag.
        if (displayActivity.bootTargetId == bootId) {
            displayActivity.restartInProgress = false;
            ProcessRecord processRecord = GuestRuntimeManager.getInstance(displayActivity).activeLaunch;
            if (!displayActivity.isDestroyed() && processRecord != null && processRecord.launchToken == bootId) {
                // Skip is recorded only when it was asked for and the pause count is unchanged
                // since queuing, so no pause came between. The activity must also be resumed,
                // focused and have its surface ready.
                if (!skipRequested || pauseCount != displayActivity.pauseCounter || !displayActivity.resumed || !displayActivity.hasWindowFocus || !displayActivity.surfaceReady) {
                    skip = false;
                } else {
                    skip = true;
                }
                if (skip) {
                    displayActivity.skippedBootId = bootId;
                }
                displayActivity.retryDelayUntil = SystemClock.uptimeMillis() + 500;
                if (displayActivity.resumed) {
                    displayActivity.refreshBootState();
                }
            }
        }
    }

    public final DisplayActivity activity;
    public final long bootId;
    public final boolean skipRequested;
    public final long pauseCount;
}
