/*
 * Static shared state: a version counter starting at -1, a lock object and a WeakList of
 * listeners.
 */
package unnamed;

public abstract class ListenerRegistry {
    public static int pendingVersion = -1;
    public static final Object lock = new Object();
    public static final WeakList listeners = new WeakList();
}
