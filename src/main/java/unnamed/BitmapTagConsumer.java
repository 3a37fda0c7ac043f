/*
 * Delivers a loaded bitmap into an image view, but only while the loader is open, the view's tag
 * still equals the request key, and the bitmap is non-null; otherwise the result is silently
 * dropped.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.function.Consumer;

public final class BitmapTagConsumer implements Consumer {
    public final ServerConfig request;
    public final ItemStore loader;
    public final ImageView imageView;

    public BitmapTagConsumer(ItemStore itemStore, ServerConfig serverConfig, ImageView imageView) {
        this.loader = itemStore;
        this.request = serverConfig;
        this.imageView = imageView;
    }

    @Override
    public final void accept(Object value) {
        Bitmap bitmap = (Bitmap) value;
        // The tag check discards results for a view whose tag has changed since the request was
        // made.
        if (this.loader.isClosed() || !this.request.key.equals(this.imageView.getTag()) || bitmap == null) {
            return;
        }
        this.imageView.setImageBitmap(bitmap);
    }
}
