/*
 * Abstract float property reader and writer on a target object; create returns an immutable empty
 * set.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public abstract class BaseBehavior {
    public abstract float readValue(Object target);

    public abstract void writeValue(Object target, float value);

    public static Set<int[]> create() {
        return Collections.emptySet();
    }
}
