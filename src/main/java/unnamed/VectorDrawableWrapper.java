/*
 * Presents a platform VectorDrawable as a Drawable by forwarding calls to the instance held in
 * vectorDrawable. Drawing, bounds, state, alpha, tint, color filter, opacity and size all go
 * straight through. Every override dereferences that field, so it must be assigned before the
 * wrapper is drawn or queried. Constant state is returned wrapped in a VectorConstantState, and
 * mutate returns the wrapper, so callers keep holding the wrapper rather than the inner drawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public abstract class VectorDrawableWrapper extends Drawable {
    /**
     * This class never assigns the field; a subclass or caller has to, otherwise every method
     * below throws NullPointerException.
     */
    public VectorDrawable vectorDrawable;

    @Override
    public void draw(Canvas canvas) {
        this.vectorDrawable.draw(canvas);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        this.vectorDrawable.setBounds(bounds);
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        // Passing the inner result back tells the framework whether the new state changed the
        // drawable and needs a redraw.
        return this.vectorDrawable.setState(stateSet);
    }

    @Override
    public boolean isStateful() {
        return this.vectorDrawable.isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        this.vectorDrawable.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return this.vectorDrawable.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.vectorDrawable.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.vectorDrawable.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.vectorDrawable.setTintMode(tintMode);
    }

    @Override
    public int getOpacity() {
        return this.vectorDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.vectorDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.vectorDrawable.getIntrinsicHeight();
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return new VectorConstantState(this.vectorDrawable.getConstantState());
    }

    @Override
    public Drawable mutate() {
        // The inner drawable is mutated in place so it stops sharing state; returning this keeps
        // the wrapper in the caller's hands.
        this.vectorDrawable.mutate();
        return this;
    }
}
