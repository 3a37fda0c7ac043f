/*
 * Abstract start action with a cancelled flag.
 */
package unnamed;

public abstract class DelayedStarter {
    public boolean cancelled;

    public abstract void start();
}
