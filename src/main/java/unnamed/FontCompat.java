/*
 * Builds a Typeface from the provider font entry that best matches a requested style, or returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class FontCompat {
    public static final FontCompat impl = new FontCompat();

    public final Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }
        // Bold requests weight 700, otherwise 400. Italic is read from the same style bits.
        int weight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontInfo best = fonts[0];
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            // Weight distance counts double and a slant mismatch adds one. For a bold italic
            // request, 700 upright scores 1 and 600 italic scores 200. Ties keep the earlier font.
            int score = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        // The descriptor is closed once building ends. An open failure gives null instead of
        // throwing.
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(best.uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            return new Typeface.Builder(descriptor.getFileDescriptor()).setWeight(best.weight).setItalic(best.italic)
                    .setTtcIndex(best.ttcIndex).build();
        } catch (IOException e) {
            return null;
        }
    }
}
