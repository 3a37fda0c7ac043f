/*
 * Maps a descendant view's bounds into the coordinates of a TextInputLayout ancestor, accounting
 * for every intermediate parent's position, scroll offset and transform matrix. The Matrix and
 * RectF are cached per thread and reused between calls.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ViewRectUtils {
	public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<Matrix>();
	public static final ThreadLocal<RectF> rectCache = new ThreadLocal<RectF>();

	public static void getDescendantRect(TextInputLayout node, View descendant, Rect out) {
		out.set(0, 0, descendant.getWidth(), descendant.getHeight());

		Matrix m = matrixCache.get();
		if (m == null) {
			m = new Matrix();
			matrixCache.set(m);
		} else {
			m.reset();
		}

		prepareDescendantMatrix(node, descendant, m);

		RectF rectF = rectCache.get();
		if (rectF == null) {
			rectF = new RectF();
			rectCache.set(rectF);
		}
		rectF.set(out);

		m.mapRect(rectF);

		// Adding 0.5 before the int cast rounds the mapped edges, so 12.6 becomes 13.
		out.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f),
				(int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
	}

	/**
	 * Recurses up to the node first, so the ancestors' transforms come before the child's. For
	 * example, a child at left 10 inside a parent at left 5 with scrollX 3 maps its local x 0 to
	 * 12.
	 */
	public static void prepareDescendantMatrix(TextInputLayout node, View child, Matrix matrix) {
		ViewParent parent = child.getParent();
		if (parent instanceof View && parent != node) {
			prepareDescendantMatrix(node, (View) parent, matrix);
			matrix.preTranslate(-((View) parent).getScrollX(),
					-((View) parent).getScrollY());
		}
		matrix.preTranslate(child.getLeft(), child.getTop());

		if (!child.getMatrix().isIdentity()) {
			matrix.preConcat(child.getMatrix());
		}
	}
}
