/*
 * Wraps a platform Drawable.ConstantState so each drawable it creates comes back as a
 * VectorDrawableWrapperImpl holding the platform VectorDrawable. Theme and configuration queries
 * pass straight through to the wrapped state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public final class VectorConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState wrapped;

    public VectorConstantState(Drawable.ConstantState constantState) {
        this.wrapped = constantState;
    }

    @Override
    public final boolean canApplyTheme() {
        return this.wrapped.canApplyTheme();
    }

    @Override
    public int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        VectorDrawableWrapper vectorDrawableWrapper = new VectorDrawableWrapperImpl();
        // The cast requires the wrapped state to produce a VectorDrawable; any other drawable
        // throws ClassCastException.
        vectorDrawableWrapper.vectorDrawable = (VectorDrawable) this.wrapped.newDrawable();
        return vectorDrawableWrapper;
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        VectorDrawableWrapper vectorDrawableWrapper = new VectorDrawableWrapperImpl();
        // Same wrapping, with resources passed through to the wrapped state.
        vectorDrawableWrapper.vectorDrawable = (VectorDrawable) this.wrapped.newDrawable(resources);
        return vectorDrawableWrapper;
    }

    @Override
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        VectorDrawableWrapper vectorDrawableWrapper = new VectorDrawableWrapperImpl();
        // Same wrapping, with both resources and theme passed through.
        vectorDrawableWrapper.vectorDrawable = (VectorDrawable) this.wrapped.newDrawable(resources, theme);
        return vectorDrawableWrapper;
    }
}
