/*
 * Composite draw op that draws each child in list order, all against one Matrix stored at
 * construction.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public final class GroupDrawOp extends IndicatorDrawOp {
    public final ArrayList children;
    /**
     * Handed to every child in place of the caller's matrix, so the outer transform is not
     * combined with it.
     */
    public final Matrix matrix;

    public GroupDrawOp(ArrayList children, Matrix matrix) {
        this.children = children;
        this.matrix = matrix;
    }

    // Draws every child with this group's own matrix instead of the one passed in.
    @Override
    public final void draw(Matrix matrix, CanvasDrawState state, int contentHeight, Canvas canvas) {
        ArrayList children = this.children;
        int size = children.size();
        int index = 0;
        while (index < size) {
            Object child = children.get(index);
            index++;
            ((IndicatorDrawOp) child).draw(this.matrix, state, contentHeight, canvas);
        }
    }
}
