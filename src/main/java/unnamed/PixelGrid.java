package unnamed;

import java.util.Arrays;

public final class PixelGrid {
    public final int depth;
    public final int height;
    public final boolean premultiplied;
    public final int[] offsets;
    public final int[][] rows;
    public final int width;

    public PixelGrid(int width, int height, int depth, int[] offsets, int[][] rows, boolean premultiplied) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        // The arrays are copied so later changes by the caller do not leak in.
        this.offsets = offsets.clone();
        this.rows = (int[][]) Arrays.stream(rows).map(new CodecSortKey((byte) 1)).toArray(new IntArrayFactory((byte) 0));
        this.premultiplied = premultiplied;
    }
}
