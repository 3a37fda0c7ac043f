/*
 * Draws a filled rounded rectangle with an optional inset stroke. Shape, colours, tint, alpha and
 * corner interpolation come from a VectorDrawableState, which also serves as the constant state.
 * Setters write into that state and invalidate. updateColors resolves fill, stroke and tint for a
 * state set and reruns on construction, tint changes and state changes. cornerRadius scales the
 * shape's corner size by the interpolation and is shared by draw and getOutline. mutate swaps in a
 * copy of the state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class InnerShapeDrawable extends Drawable implements ShapeDrawableBase {
    /**
     * Shared with any drawable built from the same constant state until mutate replaces it with a
     * copy.
     */
    public VectorDrawableState shapeData;
    public boolean mutate;
    /**
     * Set when the shape or interpolation changes; draw clears it.
     */
    public boolean pathDirty;
    public ActionHandler shapeAppearanceOverlay;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    /**
     * Rebuilt by updateColors from the tint list and mode, and applied to the fill paint at draw
     * time.
     */
    public PorterDuffColorFilter tintFilter;

    public InnerShapeDrawable(ShaderBuilder shape) {
        this(new VectorDrawableState(shape));
    }

    public InnerShapeDrawable(VectorDrawableState state) {
        this.shapeData = state;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Seeds the paint colours and tint filter for the current state before the first draw.
        updateColors(getState());
    }

    public final void setElevationOverlay(SpringSimulation spring) {
    }

    public final void initializeWith(Context context) {
        this.shapeData.overlay = new OverlayColors(context);
        invalidateSelf();
    }

    public final void setShapeModel(ShaderBuilder shape) {
        this.shapeData.shape = shape;
        this.pathDirty = true;
        invalidateSelf();
    }

    @Override
    public final void setShapeAppearanceModel(ColorStop shapeAppearanceModel) {
        setShapeModel(shapeAppearanceModel);
    }

    public final void setStrokeWidth(int elevation) {
        if (this.shapeData.elevation != elevation) {
            // The value is stored as the state's elevation, and an equal value triggers no
            // invalidation.
            this.shapeData.elevation = elevation;
            invalidateSelf();
        }
    }

    public final void setFraction(float interpolation) {
        if (this.shapeData.interpolation != interpolation) {
            this.shapeData.interpolation = interpolation;
            this.pathDirty = true;
            invalidateSelf();
        }
    }

    @Override
    public void setTint(int tintColor) {
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        this.shapeData.tintList = tintList;
        updateColors(getState());
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        if (this.shapeData.tintMode != tintMode) {
            this.shapeData.tintMode = tintMode;
            updateColors(getState());
            invalidateSelf();
        }
    }

    public final boolean updateColors(int[] stateSet) {
        VectorDrawableState state = this.shapeData;
        boolean changed = false;
        if (state.fillColor != null) {
            // If the list has no entry for this state set, the current paint colour is kept as the
            // default.
            int color = state.fillColor.getColorForState(stateSet, this.fillPaint.getColor());
            changed = color != this.fillPaint.getColor();
            this.fillPaint.setColor(color);
        }
        if (state.strokeColor != null) {
            int color = state.strokeColor.getColorForState(stateSet, this.strokePaint.getColor());
            changed |= color != this.strokePaint.getColor();
            this.strokePaint.setColor(color);
        }
        PorterDuffColorFilter previous = this.tintFilter;
        // A filter exists only when both tint list and mode are set. A new one is built on each
        // call, so that case always reports a change.
        this.tintFilter = state.tintList == null || state.tintMode == null ? null
                : new PorterDuffColorFilter(state.tintList.getColorForState(stateSet, 0), state.tintMode);
        return changed || previous != this.tintFilter;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean changed = updateColors(stateSet);
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public boolean isStateful() {
        VectorDrawableState state = this.shapeData;
        return super.isStateful() || (state.tintList != null && state.tintList.isStateful())
                || (state.strokeColor != null && state.strokeColor.isStateful())
                || (state.fillColor != null && state.fillColor.isStateful());
    }

    public final float cornerRadius() {
        ShaderBuilder shape = this.shapeData.shape;
        // rect must already hold the bounds, since the corner size is measured against it. For
        // example, a corner size of 16 with interpolation 0.5 gives 8.
        return shape == null ? 0.0f : shape.reversed().cornerSize(this.rect) * this.shapeData.interpolation;
    }

    @Override
    public void draw(Canvas canvas) {
        VectorDrawableState state = this.shapeData;
        this.rect.set(getBounds());
        float inset = state.strokeWidth / 2.0f;
        float radius = cornerRadius();
        int alpha = state.alpha;
        this.fillPaint.setColorFilter(this.tintFilter);
        int fillAlpha = this.fillPaint.getAlpha();
        // Scales the fill by the state alpha for this draw only. For example, 255*128/255 = 128.
        // The paint's own alpha is restored afterwards so the scaling does not compound over
        // draws.
        this.fillPaint.setAlpha(fillAlpha * alpha / 255);
        canvas.drawRoundRect(this.rect, radius, radius, this.fillPaint);
        this.fillPaint.setAlpha(fillAlpha);
        // The stroke is skipped when it has no width or when the paint style is FILL.
        if (state.strokeWidth > 0.0f && state.paintStyle != Paint.Style.FILL) {
            // Shrinks rect by half the stroke width so the stroke lies inside the bounds. rect is
            // reset from the bounds on the next draw.
            this.rect.inset(inset, inset);
            this.strokePaint.setStrokeWidth(state.strokeWidth);
            int strokeAlpha = this.strokePaint.getAlpha();
            this.strokePaint.setAlpha(strokeAlpha * alpha / 255);
            // The radius shrinks by the same inset to follow the fill's curve. For example, radius
            // 10 and stroke width 4 give 8, and the result is never negative.
            canvas.drawRoundRect(this.rect, Math.max(0.0f, radius - inset), Math.max(0.0f, radius - inset), this.strokePaint);
            this.strokePaint.setAlpha(strokeAlpha);
        }
        this.pathDirty = false;
    }

    @Override
    public void getOutline(Outline outline) {
        // Sets rect first because cornerRadius measures the corner size against it.
        this.rect.set(getBounds());
        outline.setRoundRect(getBounds(), cornerRadius());
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return this.shapeData;
    }

    @Override
    public Drawable mutate() {
        // Copying the state lets later setter calls change only this drawable, not others created
        // from the same constant state.
        this.shapeData = new VectorDrawableState(this.shapeData);
        this.mutate = true;
        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.shapeData.alpha != alpha) {
            this.shapeData.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.fillPaint.setColorFilter(colorFilter);
        this.strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
