/*
 * Holds a fixed array of 512 object slots and a head index into it.
 */
package unnamed;

public final class ReferenceRing {
    public final Object[] slots = new Object[512];
    public int head;
}
