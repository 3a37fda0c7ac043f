package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class AlphaHolder {
    public final Drawable background;
    public final Drawable overlay;
    public final View canvasView;

    public AlphaHolder(Drawable background, Drawable overlay, View canvasView) {
        this.background = background;
        this.overlay = overlay;
        this.canvasView = canvasView;
    }
}
