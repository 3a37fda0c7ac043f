/*
 * Draws the inherited shape, then erases the rectangle given by the state's shapeBounds, leaving a
 * transparent cutout.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class ShapeDrawableImpl extends InnerShapeDrawable {
    public BoundedShapeDrawableState state;
    public final Paint cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeDrawableImpl(BoundedShapeDrawableState state) {
        super(state);
        this.state = state;
        this.cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void draw(Canvas canvas) {
        // Drawing into a separate layer makes the CLEAR paint erase only what this drawable drew,
        // not the canvas content underneath; restoreToCount then composites the layer back. The
        // cutout is skipped when the bounds are null or empty.
        int saved = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null);
        super.draw(canvas);
        if (this.state.shapeBounds != null && !this.state.shapeBounds.isEmpty()) {
            canvas.drawRect(this.state.shapeBounds, this.cutoutPaint);
        }
        canvas.restoreToCount(saved);
    }
}
