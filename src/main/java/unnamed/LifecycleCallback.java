/*
 * Abstract pair of hooks called with a Coordinator on entry and exit.
 */
package unnamed;

public abstract class LifecycleCallback {
    public abstract void onEnter(Coordinator coordinator);

    public abstract void onExit(Coordinator coordinator);
}
