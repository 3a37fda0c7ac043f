/*
 * Mutable drawing parameters for one segment: start and end fractions, rotation, color and gap.
 */
package unnamed;

public final class SegmentState {
    public float startFraction;
    public float endFraction;
    public float rotationDegree;
    public int color;
    public int gapSize;
}
