/*
 * Holds a dithering paint and start, middle and end colors. Two shared three-entry arrays place
 * the colors at 0, 0.5 and 1.
 */
package unnamed;

import android.graphics.Paint;

public final class CanvasDrawState {
    public static final int[] edgeColors = new int[3];
    public static final float[] edgePositions = {0.0f, 0.5f, 1.0f};
    public final Paint paint = new Paint(Paint.DITHER_FLAG);
    public int startColor;
    public int midColor;
    public int endColor;
}
