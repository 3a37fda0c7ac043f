/*
 * Declares a setter that takes a ColorStop as the shape appearance model.
 */
package unnamed;

public interface ShapeDrawableBase {
    void setShapeAppearanceModel(ColorStop shapeAppearanceModel);
}
