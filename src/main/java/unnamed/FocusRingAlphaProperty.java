/*
 * Animatable float property over a focus-ring drawable's focusRingAlpha. Get returns the field
 * boxed. SetValue writes it, then invalidates the drawable so the new alpha is drawn.
 */
package unnamed;

import android.util.FloatProperty;

import com.google.android.material.focus.FocusRingDrawable;

public final class FocusRingAlphaProperty extends FloatProperty {


    @Override
    public final Object get(final Object obj) {
        return ((FocusRingDrawable) obj).focusRingAlpha;
    }

    @Override
    public final void setValue(final Object obj, final float value) {
        final FocusRingDrawable focusRingDrawable = (FocusRingDrawable) obj;
        focusRingDrawable.focusRingAlpha = value;
        focusRingDrawable.invalidateSelf();
    }

    public FocusRingAlphaProperty(String name) {super(name);
    }
}
