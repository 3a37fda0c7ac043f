/*
 * Holds blocking and warning item objects; the byte kind argument is not stored.
 */
package unnamed;

public final class Callback {
    public final Object blockingItems;
    public final Object warningItems;

    public Callback(Object blockingItems, Object warningItems, byte kind) {
        this.blockingItems = blockingItems;
        this.warningItems = warningItems;
    }
}
