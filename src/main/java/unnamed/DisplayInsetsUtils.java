/*
 * Maps the host display's cutout geometry onto a guest screen. On Android 9, applyDisplayInsets
 * stores the real size, rotation, safe insets and cutout rectangles in the shared cachedGrid.
 * rotate turns a grid by quarter turns, and create scales a grid into guest coordinates, giving
 * per-edge insets and the bounding box of all cutout rectangles. Arrays are ordered left, top,
 * right, bottom, and describe renders valid results as text.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;

import java.util.Arrays;
import java.util.List;

public final class DisplayInsetsUtils {
    /**
     * volatile makes a grid written on one thread visible to readers on others without locking.
     */
    public static volatile PixelGrid cachedGrid;

    public final boolean valid;
    public final PixelGrid pixelGrid;
    public final boolean hasInsets;
    public final int[] insets;
    public final int[] safeArea;

    public DisplayInsetsUtils(boolean valid, PixelGrid pixelGrid, int[] insets, int[] safeArea) {
        this.valid = valid;
        this.pixelGrid = pixelGrid;
        this.insets = insets;
        this.safeArea = safeArea;
        // hasInsets is true when any of the four edges has a positive inset.
        this.hasInsets = insets[0] > 0 || insets[1] > 0 || insets[2] > 0 || insets[3] > 0;
    }

    public static DisplayInsetsUtils empty() {
        return new DisplayInsetsUtils(false, null, new int[4], new int[4]);
    }

    public static DisplayInsetsUtils fallback() {
        return new DisplayInsetsUtils(false, null, new int[4], new int[4]);
    }

    public final String describe() {
        if (!valid) return StringDecoder.decode(new byte[]{}, "");
        return new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(pixelGrid.width).append(StringDecoder.decode(new byte[]{}, ""))
                .append(pixelGrid.height).append(StringDecoder.decode(new byte[]{}, "")).append(pixelGrid.depth).append(StringDecoder.decode(new byte[]{}, ""))
                .append(Arrays.toString(insets)).append(StringDecoder.decode(new byte[]{}, "")).append(Arrays.toString(safeArea)).toString();
    }

    public static PixelGrid computeGrid(Point size, int rotation, SafeInsets safe, List<Rect> boundingRects) {
        int[][] rows = new int[boundingRects.size()][];
        for (int i = 0; i < rows.length; i++) {
            Rect r = boundingRects.get(i);
            rows[i] = new int[]{r.left, r.top, r.right, r.bottom};
        }
        // Rotation goes into depth, and the last argument is true only when at least one bounding
        // rectangle exists.
        return new PixelGrid(size.x, size.y, rotation, new int[]{safe.left, safe.top, safe.right, safe.bottom}, rows, rows.length > 0);
    }

    public static PixelGrid rotate(PixelGrid grid, int quarterTurns) {
        // Normalizes any count into 0 to 3, for example -1 becomes 3 and 5 becomes 1.
        int turns = ((quarterTurns % 4) + 4) % 4;
        if (turns == 0) return grid;
        int w = grid.width;
        int h = grid.height;
        int[] o = grid.offsets;
        int[] offsets;
        // Offsets shift one edge per turn; for one turn the new left is the old top.
        if (turns == 1) offsets = new int[]{o[1], o[2], o[3], o[0]};
        else if (turns == 2) offsets = new int[]{o[2], o[3], o[0], o[1]};
        else offsets = new int[]{o[3], o[0], o[1], o[2]};
        int[][] rows = new int[grid.rows.length][];
        for (int i = 0; i < rows.length; i++) {
            int[] r = grid.rows[i];
            // Rectangles use the pre-rotation width and height; for one turn with w 1080, rect
            // (500,0,580,80) becomes (0,500,80,580).
            if (turns == 1) rows[i] = new int[]{r[1], w - r[2], r[3], w - r[0]};
            else if (turns == 2) rows[i] = new int[]{w - r[2], h - r[3], w - r[0], h - r[1]};
            else rows[i] = new int[]{h - r[3], r[0], h - r[1], r[2]};
        }
        boolean swap = (turns & 1) != 0;
        // Width and height swap on odd turn counts, and depth advances by the turns modulo 4.
        return new PixelGrid(swap ? h : w, swap ? w : h, (grid.depth + turns) % 4, offsets, rows, grid.premultiplied);
    }

    public static DisplayInsetsUtils create(PixelGrid grid, int guestWidth, int guestHeight) {
        // Any non-positive size gives the invalid fallback instead of dividing by zero.
        if (grid.width <= 0 || grid.height <= 0 || guestWidth <= 0 || guestHeight <= 0) return fallback();
        // A uniform fit with centred margins: grid 1080x2400 and guest 720x1280 give scale
        // min(1.5, 1.875)=1.5, marginX 0 and marginY (2400-1920)/2=240.
        float scale = Math.min(grid.width / (float) guestWidth, grid.height / (float) guestHeight);
        float marginX = (grid.width - guestWidth * scale) / 2f;
        float marginY = (grid.height - guestHeight * scale) / 2f;
        int[] o = grid.offsets;
        // Each offset subtracts the margin of its axis and divides by scale, then is clamped. With
        // the numbers above, a top offset of 100 gives (100-240)/1.5 ≈ -93, clamped to 0, so a
        // cutout inside the letterbox yields no inset.
        int[] insets = {
                clamp(Math.round((o[0] - marginX) / scale), guestWidth),
                clamp(Math.round((o[1] - marginY) / scale), guestHeight),
                clamp(Math.round((o[2] - marginX) / scale), guestWidth),
                clamp(Math.round((o[3] - marginY) / scale), guestHeight)};
        int[] area = new int[4];
        boolean any = false;
        for (int[] r : grid.rows) {
            int l = clamp(Math.round((r[0] - marginX) / scale), guestWidth);
            int t = clamp(Math.round((r[1] - marginY) / scale), guestHeight);
            int rr = clamp(Math.round((r[2] - marginX) / scale), guestWidth);
            int b = clamp(Math.round((r[3] - marginY) / scale), guestHeight);
            // Rectangles that collapse to zero width or height after clamping are skipped.
            if (rr <= l || b <= t) continue;
            if (!any) {
                // The first kept rectangle seeds the area, and later ones widen it to their union
                // box; with none kept the area stays all zeros.
                area = new int[]{l, t, rr, b};
                any = true;
            } else {
                area = new int[]{Math.min(area[0], l), Math.min(area[1], t), Math.max(area[2], rr), Math.max(area[3], b)};
            }
        }
        return new DisplayInsetsUtils(true, grid, insets, area);
    }

    /**
     * Limits value to the range 0 to max, inclusive.
     */
    public static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    public static void applyDisplayInsets(Display display, WindowInsetsCompat2 insets) {
        // Acts only on API 28 exactly and with a display; otherwise cachedGrid keeps its previous
        // value.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P || display == null) return;
        DisplayCutoutCompat compat = insets.insets.getDisplayCutout();
        Point size = new Point();
        display.getRealSize(size);
        DisplayCutout cutout = compat == null ? null : compat.cutout;
        // With no cutout, safe insets are zero and the rectangle list is empty.
        cachedGrid = computeGrid(size, display.getRotation(),
                cutout == null ? SafeInsets.NONE : SafeInsets.of(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()),
                cutout == null ? java.util.Collections.<Rect>emptyList() : cutout.getBoundingRects());
    }
}
