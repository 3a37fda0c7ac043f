/*
 * Mutable holder for a single boolean flag, with no behaviour of its own.
 */
package unnamed;

public final class SubMenuPopup {
    public boolean inProgress;
}
