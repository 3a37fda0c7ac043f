/*
 * Paints a gradient strip along the line from an origin to a start point. draw measures that line,
 * builds a transform that moves to the origin and turns to the line's angle, then fills a strip
 * contentHeight tall on the negative-y side with three colors from CanvasDrawState, written into
 * its static edgeColors array on each call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class GradientDrawOp extends IndicatorDrawOp {
   public final float originX;
   public final float originY;
   public final GradientPoint startPoint;

   public GradientDrawOp(GradientPoint startPoint, float originX, float originY) {
      this.startPoint = startPoint;
      this.originX = originX;
      this.originY = originY;
   }

   @Override
   public final void draw(Matrix startMatrix, CanvasDrawState state, int contentHeight, Canvas canvas) {
      // Length of the line, e.g. start (3,4) from origin (0,0) gives 5.
      float requestedLength = (float)Math.hypot(this.startPoint.x - this.originX, this.startPoint.y - this.originY);
      RectF requestedRect = new RectF(0.0F, 0.0F, requestedLength, 0.0F);
      Matrix currentTransform = this.transform;
      currentTransform.set(startMatrix);
      currentTransform.preTranslate(this.originX, this.originY);
      // Pre-concatenation rotates the rect first, then moves it to the origin, then applies
      // startMatrix.
      currentTransform.preRotate(this.gradientAngle());
      // Grow the strip by contentHeight and shift it up so it sits above the line.
      requestedRect.bottom += contentHeight;
      requestedRect.offset(0.0F, -contentHeight);
      int[] colors = CanvasDrawState.edgeColors;
      colors[0] = state.startColor;
      colors[1] = state.midColor;
      colors[2] = state.endColor;
      Paint currentPaint = state.paint;
      currentPaint.setShader(new LinearGradient(requestedRect.left, requestedRect.top, requestedRect.left, requestedRect.bottom, CanvasDrawState.edgeColors, CanvasDrawState.edgePositions, Shader.TileMode.CLAMP));
      canvas.save();
      canvas.concat(currentTransform);
      canvas.drawRect(requestedRect, currentPaint);
      canvas.restore();
   }

   public final float gradientAngle() {
      // atan gives -90 to 90 degrees, e.g. dy 4 and dx 4 give 45; dx 0 with nonzero dy gives ±90.
      return (float)Math.toDegrees(Math.atan((this.startPoint.y - this.originY) / (this.startPoint.x - this.originX)));
   }
}
