/*
 * Interpolator driven by a lookup table of a cubic Bézier easing curve. bezierTable samples the
 * curve once at 201 evenly spaced x values, and getInterpolation interpolates linearly between
 * neighbouring entries. The three shared tables are built when the class loads.
 */
package unnamed;

import android.animation.TimeInterpolator;

public final class TimeInterpolator2 implements TimeInterpolator {
    public static final float[] STANDARD_CURVE = bezierTable(0.4f, 0.0f, 0.2f, 1.0f);
    public static final float[] ACCELERATE_CURVE = bezierTable(0.4f, 0.0f, 1.0f, 1.0f);
    public static final float[] DECELERATE_CURVE = bezierTable(0.0f, 0.0f, 0.2f, 1.0f);
    public final float[] values;
    public final float stepSize;

    public TimeInterpolator2() {
        this(STANDARD_CURVE);
    }

    public TimeInterpolator2(float[] values) {
        this.values = values;
        // Tables need at least two entries; for 201 entries the step is 0.005.
        this.stepSize = 1.0f / (values.length - 1);
    }

    public static float[] bezierTable(float x1, float y1, float x2, float y2) {
        float[] table = new float[201];
        for (int i = 0; i < table.length; i++) {
            float x = i / 200.0f;
            float low = 0.0f;
            float high = 1.0f;
            float t = x;
            // Bisection on t: x(t) rises from 0 to 1 when x1 and x2 lie in [0,1], and 30 halvings
            // narrow t below float precision.
            for (int j = 0; j < 30; j++) {
                t = (low + high) / 2.0f;
                if (cubic(t, x1, x2) < x) {
                    low = t;
                } else {
                    high = t;
                }
            }
            table[i] = cubic(t, y1, y2);
        }
        // Pins both ends exactly so rounding cannot leave the curve short of 0 or 1.
        table[0] = 0.0f;
        table[200] = 1.0f;
        return table;
    }

    public static float cubic(float t, float p1, float p2) {
        float u = 1.0f - t;
        // Bernstein form with fixed end points 0 and 1, so only the two inner control values vary.
        return 3.0f * u * u * t * p1 + 3.0f * u * t * t * p2 + t * t * t;
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // E.g. input 0.0025 on 201 entries gives position 0 and weight 0.5, halfway between
        // values[0] and values[1]; the min keeps position + 1 in range.
        int position = Math.min((int) (input * (this.values.length - 1)), this.values.length - 2);
        float quantized = position * this.stepSize;
        float weight = (input - quantized) / this.stepSize;
        return this.values[position] + weight * (this.values[position + 1] - this.values[position]);
    }
}
