package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public final class GroupDrawOp extends IndicatorDrawOp {
    public final ArrayList children;
    public final Matrix matrix;

    public GroupDrawOp(ArrayList arrayList, Matrix matrix) {
        this.children = arrayList;
        this.matrix = matrix;
    }

    // Draws every child with this group's own matrix instead of the one passed in.
    @Override // unnamed.IndicatorDrawOp
    public final void draw(Matrix matrix, CanvasDrawState canvasDrawState, int i, Canvas canvas) {
        ArrayList arrayList = this.children;
        int size = arrayList.size();
        int i2 = 0;
        while (i2 < size) {
            Object obj = arrayList.get(i2);
            i2++;
            ((IndicatorDrawOp) obj).draw(this.matrix, canvasDrawState, i, canvas);
        }
    }
}
