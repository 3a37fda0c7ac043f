/*
 * Buffers pending inputs under a read-write lock and hands them to the main thread on error.
 * reportError sets generation to 2 and moves the pending inputs into a copy under the write lock.
 * It then posts a PendingEventsTask with the copy, the generation and the error.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ChannelState {
    public final ChannelState config;
    public final Object phase;
    public final Object endpoint;
    public final Object lock = new ReentrantReadWriteLock();
    public final ArrayList pendingInputs = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile int generation;
    public ConnectionStatus status;
    public ChannelAdapter adapter;

    public ChannelState(Object phase, Object endpoint) {
        this.config = this;
        this.phase = phase;
        this.endpoint = endpoint;
    }

    public final void reportError(Throwable throwable) {
        ArrayList pending = new ArrayList<>();
        ((ReentrantReadWriteLock) lock).writeLock().lock();
        try {
            generation = 2;
            // Copying before unlocking lets the posted task work on its own list, with no lock
            // held and no race with later additions.
            pending.addAll(pendingInputs);
            pendingInputs.clear();
        } finally {
            ((ReentrantReadWriteLock) lock).writeLock().unlock();
        }
        handler.post(new PendingEventsTask(pending, generation, throwable));
    }
}
