/*
 * Helpers for packed ARGB ints: replacing the alpha byte, and compositing one color over another.
 */
package unnamed;

import android.graphics.Color;

public final class ColorUtils {
    public static int withAlpha(int color, int alpha) {
        // The shift keeps only the low eight bits of alpha.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int blendColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // Source-over alpha: a foreground alpha of 128 over an opaque background gives 255 - 127 *
        // 0 / 255 = 255.
        int alpha = 0xff - (0xff - fgAlpha) * (0xff - bgAlpha) / 0xff;
        // Both colors are fully transparent, and returning here avoids dividing by zero below.
        if (alpha == 0) {
            return 0;
        }
        int red = (0xff * Color.red(foreground) * fgAlpha + Color.red(background) * bgAlpha * (0xff - fgAlpha)) / (alpha * 0xff);
        int green = (0xff * Color.green(foreground) * fgAlpha + Color.green(background) * bgAlpha * (0xff - fgAlpha)) / (alpha * 0xff);
        int blue = (0xff * Color.blue(foreground) * fgAlpha + Color.blue(background) * bgAlpha * (0xff - fgAlpha)) / (alpha * 0xff);
        return Color.argb(alpha, red, green, blue);
    }
}
