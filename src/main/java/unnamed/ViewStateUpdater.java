/*
 * Single-method contract for refreshing state, with a flag that asks for the update to be forced.
 */
package unnamed;

public interface ViewStateUpdater {
    void update(boolean force);
}
