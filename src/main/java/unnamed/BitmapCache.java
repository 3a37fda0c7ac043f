/*
 * Static bitmap helpers: an LRU cache holding up to 256 bitmaps keyed by string, a map and a
 * main-thread handler. decodeBitmap turns encoded image bytes into a Bitmap, subject to a size
 * limit.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.HashMap;

public final class BitmapCache {
    public static final LruCache<String, Bitmap> cache = new LruCache<>(256);
    public static final HashMap pendingCallbacks = new HashMap();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so oversized images are rejected before pixel
        // memory is allocated. For example, a 2048 by 512 image returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth > 1024 || bounds.outHeight > 1024) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
