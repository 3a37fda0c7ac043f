/*
 * Parallel arrays of 20 values and 20 timestamps, with mutable sum, head and count fields.
 */
package unnamed;

public final class SampleWindow {
    public final float[] values = new float[20];
    public final long[] timestamps = new long[20];
    public float sum = 0.0f;
    public int head = 0;
    public int count = 0;
}
