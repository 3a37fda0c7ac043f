/*
 * Runs one of two lifecycle-tracker tasks chosen by kind. Kind 1 stores second as the tracker's
 * recreating token, and any other kind unregisters the tracker from the Application.
 */
package unnamed;

import android.app.Application;

public final class DispatchRunnable1 implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable1(byte kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // The roles of the fields depend on kind: here first is the tracker, while in the
            // default case first is the Application and second the tracker.
            case 1:
                ((ActivityLifecycleTracker) this.first).currentlyRecreatingToken = this.second;
                return;
            default:
                ((Application) this.first).unregisterActivityLifecycleCallbacks((ActivityLifecycleTracker) this.second);
                return;
        }
    }
}
