/*
 * A HashMap from arbitrary keys to Long values, created with a caller-chosen initial capacity.
 */
package unnamed;

import java.util.HashMap;

public final class FrameQueue extends HashMap<Object, Long> {
    public FrameQueue(int initialCapacity) {
        super(initialCapacity);
    }
}
