/*
 * Mutable holder for a single MenuBuilder reference, with no behaviour of its own.
 */
package unnamed;

public final class SubMenuEntry {
    public MenuBuilder dispatcher;
}
