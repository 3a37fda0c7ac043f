/*
 * Holds a payload with its kind, an enabled flag that starts true, a thread-safe listener list and
 * a mutable target.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PendingAction {
    public final byte kind;
    public final Object payload;
    public boolean enabled = true;
    /**
     * A copy-on-write list lets listeners be iterated while others are added or removed.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public Object target;

    public PendingAction(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }
}
