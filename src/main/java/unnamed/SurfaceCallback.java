/*
 * Ties a DisplayActivity to its surface lifecycle. Creation and every size or format change mark
 * the surface ready, attach it and refresh boot state. Destruction clears readiness, resets the
 * render queue and releases the activity from DisplayBridge for its attached guest.
 */
package unnamed;

import android.view.SurfaceHolder;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.runtime.DisplayBridge;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final DisplayActivity activity;

    public SurfaceCallback(DisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        activity.surfaceReady = true;
        activity.attachSurface();
        activity.refreshBootState();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reruns the full creation path, so attachSurface and refreshBootState must tolerate
        // repeated calls.
        surfaceCreated(holder);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        activity.surfaceReady = false;
        activity.renderQueue.reset();
        DisplayBridge.releaseActivity(activity.attachedGuestId, activity);
    }
}
