/*
 * Adapts the platform back-animation callback to four handlers supplied at construction. Gesture
 * start and progress events are wrapped in BackGestureEvent and passed to the two Transform
 * handlers. Invocation and cancellation call the two FragmentHostRef handlers with no arguments.
 * Each platform callback reaches exactly one handler, with nothing buffered or filtered in
 * between.
 */
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

public final class BackInvokedCallbackImpl implements OnBackAnimationCallback {
    public final Transform started;
    public final Transform progressed;
    public final FragmentHostRef invoked;
    public final FragmentHostRef cancelled;

    public BackInvokedCallbackImpl(Transform started, Transform progressed, FragmentHostRef invoked, FragmentHostRef cancelled) {
        this.started = started;
        this.progressed = progressed;
        this.invoked = invoked;
        this.cancelled = cancelled;
    }

    @Override
    public final void onBackStarted(BackEvent backEvent) {
        // A new wrapper is created for every event rather than reused.
        this.started.apply(new BackGestureEvent(backEvent));
    }

    @Override
    public final void onBackProgressed(BackEvent backEvent) {
        this.progressed.apply(new BackGestureEvent(backEvent));
    }

    @Override
    public final void onBackInvoked() {
        this.invoked.invoke();
    }

    @Override
    public final void onBackCancelled() {
        this.cancelled.invoke();
    }
}
