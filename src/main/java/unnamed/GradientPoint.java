/*
 * A mutable pair of float coordinates, x and y, with no behaviour.
 */
package unnamed;

public final class GradientPoint {
    public float x;
    public float y;
}
