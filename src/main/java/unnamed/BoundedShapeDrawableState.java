/*
 * Holds shape bounds on top of the inherited drawable state, and each drawable it creates takes
 * this same state object as its state, so those drawables share these bounds.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class BoundedShapeDrawableState extends VectorDrawableState {
  public final RectF shapeBounds;

  public BoundedShapeDrawableState(ColorStop other, RectF shapeBounds) {
    super(other);
    this.shapeBounds = shapeBounds;
  }

  public BoundedShapeDrawableState(BoundedShapeDrawableState other) {
    super(other);
    this.shapeBounds = other.shapeBounds;
  }

  @Override
  public final Drawable newDrawable() {
    ShapeDrawableImpl materialShapeDrawable = new ShapeDrawableImpl(this);
    materialShapeDrawable.state = this;
    materialShapeDrawable.invalidateSelf();
    return materialShapeDrawable;
  }
}
