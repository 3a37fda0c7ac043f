/*
 * Tracks whether a gesture is active; reset cancels through DisplayBridge only while the flag is
 * set and clears it, so repeated resets cancel once.
 */
package unnamed;

import com.dalbelix.app.runtime.DisplayBridge;

public final class RenderThrottle {
    public boolean gestureActive;

    public final void reset() {
        if (gestureActive) {
            gestureActive = false;
            DisplayBridge.cancel();
        }
    }
}
