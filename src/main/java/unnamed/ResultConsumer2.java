/*
 * Passes a result to one of two destinations picked by the mode byte: the target as a
 * TypefaceResultCallback, or every callback waiting in Registry.pending under the target used as a
 * String key.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultConsumer2 implements Callback2 {
    public final byte mode;
    public final Object target;

    public ResultConsumer2(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    // Mode 0 hands the result (or an error result for null) to the target callback;
    // any other mode delivers it to the callbacks registered under the target key.
    @Override
    public final void accept(Object value) {
        switch(this.mode) {
            case 0: {
                ResultHolder result = (ResultHolder) value;
                if(result == null) {
                    // A null value becomes a ResultHolder built with -3, so the callback never
                    // receives null.
                    result = new ResultHolder(-3);
                }

                ((TypefaceResultCallback) this.target).onResult(result);
                return;
            }
            default: {
                ResultHolder result = (ResultHolder) value;
                ArrayList currentlyLoadingRunnables;
                int index;
                // The list is removed under the lock but run outside it, so each key's waiters are
                // notified once and never while holding Registry.lock; a later delivery for the
                // same key finds nothing and returns.
                synchronized(Registry.lock) {
                    currentlyLoadingRunnables = Registry.pending.get((String)this.target);
                    if(currentlyLoadingRunnables == null) {
                        return;
                    }

                    Registry.pending.remove((String)this.target);
                    index = 0;
                }

                for(; index < currentlyLoadingRunnables.size(); ++index) {
                    ((Callback2)currentlyLoadingRunnables.get(index)).accept(result);
                }
                return;
            }
        }
    }
}
