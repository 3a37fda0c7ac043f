/*
 * Gradient shader description that reports itself as its only gradient, never opaque, and
 * unchanged by reversal or by state colors. It holds four source, scale and counter slots, of
 * which only firstScale is read here, by cornerSize. readMeasurer turns a styled attribute into a
 * BoundsMeasurer, and scaled builds a new ColorStop from a fresh SessionState.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.TypedValue;

public final class ColorStop implements ShaderBuilder {
    public InputSourceBase firstSource;
    public InputSourceBase secondSource;
    public InputSourceBase thirdSource;
    public InputSourceBase fourthSource;
    public BoundsMeasurer firstScale;
    public BoundsMeasurer secondScale;
    public BoundsMeasurer thirdScale;
    public BoundsMeasurer fourthScale;
    public ByteCounter firstCounter;
    public ByteCounter secondCounter;
    public ByteCounter thirdCounter;
    public ByteCounter fourthCounter;

    public ColorStop(int unused) {
    }

    /**
     * Missing attributes, and types other than dimension or fraction, fall back to defaultValue.
     */
    public static BoundsMeasurer readMeasurer(TypedArray a, int index, BoundsMeasurer defaultValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defaultValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            // The dimension is resolved to whole pixels once, using the resources' display
            // metrics, so this measurer ignores the bounds.
            return new FixedBoundsMeasurer(TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            // The fraction applies to the smaller side: 50% of 200 by 100 bounds measures 0.5 *
            // 100 = 50.
            float fraction = value.getFraction(1.0f, 1.0f);
            return bounds -> fraction * Math.min(bounds.width(), bounds.height());
        }
        return defaultValue;
    }

    public final float cornerSize(RectF bounds) {
        // Zero when no measurer is set.
        return this.firstScale == null ? 0.0f : this.firstScale.measure(bounds);
    }

    @Override
    public final ColorStop[] getGradients() {
        return new ColorStop[]{this};
    }

    @Override
    public final boolean isOpaque() {
        return false;
    }

    @Override
    public final ColorStop reversed() {
        return this;
    }

    @Override
    public final ColorStop scaled(float size) {
        SessionState state = new SessionState(0);
        state.resetScale(size);
        return state.snapshot();
    }

    @Override
    public final ColorStop withColors(int[] stateSet) {
        return this;
    }
}
