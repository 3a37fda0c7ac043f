/*
 * Base for indicator drawing steps. Each instance has its own transform Matrix, all instances
 * share an identity Matrix, and subclasses implement draw onto a Canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class IndicatorDrawOp {

  public final Matrix transform = new Matrix();

  public static final Matrix identityMatrix = new Matrix();

  public IndicatorDrawOp() {
  }

  public abstract void draw(
      Matrix matrix, CanvasDrawState canvasDrawState, int direction, Canvas canvas);
}
