/*
 * Handle for a held shared or exclusive hold on a LockState; close releases it once while holding
 * the lockTable monitor.
 */
package unnamed;

public final class CacheLock implements AutoCloseable {
    public final LockState state;
    public final boolean exclusive;
    public boolean closed;

    public CacheLock(LockState state, boolean exclusive) {
        this.state = state;
        this.exclusive = exclusive;
    }

    @Override
    public final void close() {
        synchronized (SharedStorage.lockTable) {
            // A second close returns without changing any count.
            if (closed) return;
            closed = true;
            if (!exclusive) {
                state.sharedCount--;
            } else if (--state.exclusiveCount == 0) {
                state.owner = null;
            }
        }
    }
}
