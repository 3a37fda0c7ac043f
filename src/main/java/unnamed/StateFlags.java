/*
 * Holds a single process-wide atomic flag that starts as false.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StateFlags {
    public static final AtomicBoolean pendingFlag = new AtomicBoolean(false);
}
