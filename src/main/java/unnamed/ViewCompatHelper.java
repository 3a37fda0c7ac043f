/*
 * Keeps one process-wide WeakHashMap whose keys are held weakly, so an entry disappears once its
 * key is no longer strongly reachable.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class ViewCompatHelper {
    public static final WeakHashMap viewMap = new WeakHashMap();
}
