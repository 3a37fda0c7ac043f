/*
 * Handles the outcome of a session request for a shared ChannelState: errors go to the config's
 * reporter, while a result is stored, wrapped in a new ChannelAdapter, and triggers handing all
 * queued inputs to the handler.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class SessionListener extends ColorResolver {
    public final ChannelState state_;

    public SessionListener(ChannelState state) {
        state_ = state;
    }

    @Override public final void onError(Throwable throwable) {
        state_.config.reportError(throwable);
    }

    @Override public final void onResult(ConnectionStatus session) {
        state_.status = session;
        // Android 14 (API 34) and newer get Api34Compat behavior; older versions get BaseBehavior.
        state_.adapter =
            new ChannelAdapter(state_.status, state_.config.phase, state_.config.endpoint,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? Api34Compat.create() : BaseBehavior.create());
        final ArrayList pending = new ArrayList<>();
        // Drain the queued entries under the write lock, then dispatch them on the handler.
        ((ReadWriteLock) state_.config.lock).writeLock().lock();
        try {
            state_.config.generation = 1;
            // Copying then clearing inside the lock empties the shared queue in one step.
            pending.addAll(state_.config.pendingInputs);
            state_.config.pendingInputs.clear();
        } finally {
            ((ReadWriteLock) state_.config.lock).writeLock().unlock();
        }
        final PendingEventsTask task =
            new PendingEventsTask(pending, state_.config.generation, null);
        // Posting after unlock keeps handler work outside the lock.
        state_.config.handler.post(task);
    }
}
