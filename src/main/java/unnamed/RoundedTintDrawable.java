/*
 * Draws a filled rounded rectangle whose color comes from a ColorStateList resolved against the
 * drawable's state, with an optional tint applied as a PorterDuff color filter. Bounds changes go
 * through updateBounds, which keeps a float copy and an integer copy of the rectangle, optionally
 * inset by padding from RoundRectMath. draw uses the float copy and getOutline the integer one, so
 * the shadow outline matches the painted shape. State changes recolor the paint and rebuild the
 * tint filter, while setTintList and setTintMode rebuild the filter and invalidate.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RoundedTintDrawable extends Drawable {

    public final Paint paint;

    public ColorStateList baseColor;

    public ColorStateList tintList;

    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    /**
     * Built from tintList and tintMode for the current state; it is null when either of them is
     * null.
     */
    public PorterDuffColorFilter tintFilter;

    public float cornerRadius;

    public float shadowSize;

    /**
     * When true, updateBounds shrinks the drawing area by padding derived from shadowSize,
     * cornerRadius and paddingEnabled.
     */
    public boolean cornerPadding = false;

    public boolean paddingEnabled = true;

    public final RectF bounds;

    public final Rect boundsRect;

    public RoundedTintDrawable(ColorStateList color, float radius) {
        cornerRadius = radius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // A null color becomes transparent, so the state lookups below and in onStateChange have a
        // list to read.
        baseColor = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        paint.setColor(baseColor.getColorForState(getState(), baseColor.getDefaultColor()));
        bounds = new RectF();
        boundsRect = new Rect();
    }

    public final PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode mode) {
        if (tint != null && mode != null) {
            // Transparent is the fallback when the tint list has no entry for the current state.
            int color = tint.getColorForState(getState(), Color.TRANSPARENT);
            return new PorterDuffColorFilter(color, mode);
        } else {
            return null;
        }
    }

    /**
     * A null argument falls back to getBounds(). Insets are rounded up, so a horizontal inset of
     * 2.3 becomes 3 px per side, and the float rectangle is then reset from the inset integer one
     * so both match.
     */
    public final void updateBounds(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        float left = bounds.left;
        float top = bounds.top;
        float right = bounds.right;
        float bottom = bounds.bottom;
        this.bounds.set(left, top, right, bottom);
        boundsRect.set(bounds);
        if (cornerPadding) {
            float vInset = RoundRectMath.calculateVerticalPadding(shadowSize, cornerRadius, paddingEnabled);
            float hInset = RoundRectMath.calculateHorizontalPadding(shadowSize, cornerRadius, paddingEnabled);
            boundsRect.inset((int) Math.ceil(hInset), (int) Math.ceil(vInset));
            this.bounds.set(boundsRect);
        }
    }

    
    @Override
    public final void draw(Canvas canvas) {
        final boolean shouldFilter;
        // The tint is applied only when no filter was set through setColorFilter, so an explicit
        // filter takes precedence. It is cleared after drawing so the tint never stays on the
        // paint between draws.
        if (tintFilter != null && paint.getColorFilter() == null) {
            paint.setColorFilter(tintFilter);
            shouldFilter = true;
        } else {
            shouldFilter = false;
        }
        
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        
        if (shouldFilter) {
            paint.setColorFilter(null);
        }
    }
    
    @Override
    public final int getOpacity() {
        // Always reports translucent, whatever the color or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    
    @Override
    public final void getOutline(Outline outline) {
        outline.setRoundRect(boundsRect, cornerRadius);
    }

    
    /**
     * Stateful when either color list varies by state, so state changes reach onStateChange.
     */
    @Override
    public final boolean isStateful() {
        return (tintList != null && tintList.isStateful()) ||
                (baseColor != null && baseColor.isStateful()) ||
                super.isStateful();
    }

    
    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    
    @Override
    public final boolean onStateChange(int[] stateSet) {
        // The default color covers states the list does not name; the paint is recolored only when
        // the resolved color differs.
        int newColor = baseColor.getColorForState(stateSet, baseColor.getDefaultColor());
        boolean changed = newColor != paint.getColor();

        if (changed) {
            paint.setColor(newColor);
        }

        // Whenever a tint list and mode are both present, this returns true and forces a redraw,
        // even if the tint color is unchanged.
        if (tintList != null && tintMode != null) {
            tintFilter = createTintFilter(tintList, tintMode);
            return true;
        }

        return changed;
    }
    
    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    
    @Override
    public final void setTintList(ColorStateList tintList) {
        // The filter is rebuilt with the current mode; a null list leaves tintFilter null, which
        // turns the tint off in draw.
        this.tintList = tintList;
        this.tintFilter = createTintFilter(this.tintList, tintMode);
        invalidateSelf();
    }
    
    @Override
    public final void setTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.tintFilter = createTintFilter(this.tintList, this.tintMode);
        invalidateSelf();
    }
}
