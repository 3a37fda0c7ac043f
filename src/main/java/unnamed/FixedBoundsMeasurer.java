/*
 * A BoundsMeasurer that ignores the bounds and always returns the size given at construction.
 */
package unnamed;

import android.graphics.RectF;

public final class FixedBoundsMeasurer implements BoundsMeasurer {
    public final float size;

    public FixedBoundsMeasurer(float size) {
        this.size = size;
    }

    @Override
    public final float measure(RectF bounds) {
        return this.size;
    }
}
