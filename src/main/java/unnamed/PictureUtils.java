/*
 * Renders a Picture into a new Bitmap through the platform Bitmap.createBitmap(Picture) call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Picture;

public abstract class PictureUtils {
    public static Bitmap pictureToBitmap(Picture picture) {
        return Bitmap.createBitmap(picture);
    }
}
