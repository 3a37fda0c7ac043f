/*
 * Mutable holder for an array of positions and a count.
 */
package unnamed;

public final class PositionCache {
    public int[] positions;
    public int count;
}
