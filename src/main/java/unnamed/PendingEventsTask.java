/*
 * Runnable that sends one result to a group of callbacks: null when state is 1, and the stored
 * error for any other state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class PendingEventsTask implements Runnable {
    public final List callbacks;
    public final int state;
    public final Throwable error;

    public PendingEventsTask(List callbacks, int state, Throwable error) {
        // The list is copied, so callbacks added to or removed from the caller's list after
        // construction do not change this run.
        this.callbacks = new ArrayList(callbacks);
        this.state = state;
        this.error = error;
    }

    @Override
    public final void run() {
        for (Object callback : callbacks) ((Consumer<Throwable>) callback).accept(state == 1 ? null : error);
    }
}
