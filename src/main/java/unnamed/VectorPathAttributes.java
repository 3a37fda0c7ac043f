/*
 * Holds a vector path's stroke and fill settings and resolves its stateful colors against a
 * drawable state. hasChildNeedingUpdate tells whether setState could change anything. setState
 * then updates the cached color values and reports whether either one moved.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Paint;

public final class VectorPathAttributes extends VectorItem {
    public ColorStateList strokeColor;
    public ColorStateList fillColor;
    public int strokeColorValue;
    public int fillColorValue;
    public float strokeWidth = 0.0f;
    public float strokeAlpha = 1.0f;
    public float fillAlpha = 1.0f;
    public float trimPathStart = 0.0f;
    public float trimPathEnd = 1.0f;
    public float trimPathOffset = 0.0f;
    public Paint.Cap strokeLineCap = Paint.Cap.BUTT;
    public Paint.Join strokeLineJoin = Paint.Join.MITER;
    public float strokeMiterLimit = 4.0f;

    /**
     * Only name and fill rule come from the copy; every field declared here starts at its declared
     * default.
     */
    public VectorPathAttributes(VectorPathAttributes copy) {
        super(copy);
    }

    @Override
    public final boolean hasChildNeedingUpdate() {
        return (this.fillColor != null && this.fillColor.isStateful()) || (this.strokeColor != null && this.strokeColor.isStateful());
    }

    @Override
    public final boolean setState(int[] stateSet) {
        boolean changed = false;
        if (this.fillColor != null && this.fillColor.isStateful()) {
            // The current cached color serves as the fallback, so a state that the list does not
            // match leaves the value as it was.
            int color = this.fillColor.getColorForState(stateSet, this.fillColorValue);
            changed = color != this.fillColorValue;
            this.fillColorValue = color;
        }
        if (this.strokeColor != null && this.strokeColor.isStateful()) {
            int color = this.strokeColor.getColorForState(stateSet, this.strokeColorValue);
            // OR keeps a fill change from being lost: fill going red to blue with the stroke
            // unchanged returns true, while neither changing returns false.
            changed |= color != this.strokeColorValue;
            this.strokeColorValue = color;
        }
        return changed;
    }
}
