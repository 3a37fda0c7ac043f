package unnamed;

import java.util.Arrays;

public final class PixelGrid {
    public final int depth;
    public final int height;
    public final boolean premultiplied;
    public final int[] offsets;
    public final int[][] rows;
    public final int width;

    public PixelGrid(int i, int i2, int i3, int[] iArr, int[][] iArr2, boolean z) {
        this.width = i;
        this.height = i2;
        this.depth = i3;
        // The arrays are copied so later changes by the caller do not leak in.
        this.offsets = (int[]) iArr.clone();
        this.rows = (int[][]) Arrays.stream(iArr2).map(new CodecSortKey((byte) 1)).toArray(new IntArrayFactory((byte) 0));
        this.premultiplied = z;
    }
}
