/*
 * Plain holder for a background drawable, an overlay drawable and a view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class AlphaHolder {
    public Drawable background;
    public Drawable overlay;
    public View canvasView;
}
