/*
 * Forwards touches on a DisplayActivity's view to DisplayBridge for the running guest, scaling
 * view coordinates to the guest's width and height. A gesture must start with ACTION_DOWN while
 * the active launch matches the displayed guest. Later events are sent until UP, CANCEL or a
 * refused send. Every event is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.runtime.DisplayBridge;

public final class TouchForwarder implements View.OnTouchListener {
    public final DisplayActivity activity;

    public TouchForwarder(DisplayActivity activity, byte kind) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ProcessRecord pr = GuestRuntimeManager.getInstance(activity).activeLaunch;
        RenderThrottle gesture = activity.renderQueue;
        int action = event.getActionMasked();
        int width = view.getWidth();
        int height = view.getHeight();
        // With no launch, a zero-sized view or another guest on screen, any gesture in progress is
        // reset.
        if (pr == null || width <= 0 || height <= 0 || pr.launchToken != activity.displayedGuestId) {
            gesture.reset();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            gesture.gestureActive = true;
        } else if (!gesture.gestureActive) {
            return true;
        }
        int count = event.getPointerCount();
        int[] ids = new int[count];
        float[] values = new float[count * 2];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            // E.g. with a 1080-wide view and a 720-wide guest, x 540 maps to 360; x 1080 would map
            // to 720 and is clamped to 719.
            values[i * 2] = Math.max(0F, Math.min(pr.width - 1, event.getX(i) * pr.width / width));
            values[i * 2 + 1] = Math.max(0F, Math.min(pr.height - 1, event.getY(i) * pr.height / height));
        }
        int index = event.getActionIndex();
        // The acting pointer's coordinates are truncated to ints and sent along with every
        // pointer's ids and values.
        if (!DisplayBridge.touch(action, (int) values[index * 2], (int) values[index * 2 + 1], ids, values,
                event.getDeviceId(), pr.launchToken)) {
            // A refused send ends the gesture, so its remaining events are dropped.
            gesture.gestureActive = false;
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) gesture.gestureActive = false;
        return true;
    }
}
