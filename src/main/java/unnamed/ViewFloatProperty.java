/*
 * Reads and writes one float property of a View, chosen by a byte id fixed at construction: 0
 * alpha, 1 scaleX, 2 scaleY, 3 rotation, 4 rotationX, and any other value rotationY. Both methods
 * cast the target to View, so passing a non-View throws ClassCastException.
 */
package unnamed;

import android.view.View;

public final class ViewFloatProperty extends BaseBehavior {
    public final byte propertyId;

    public ViewFloatProperty(byte element) {
        super();
        this.propertyId = element;
    }

    @Override
    public final float readValue(Object target) {
        switch (propertyId) {
            case 0:
                return ((View) target).getAlpha();
            case 1:
                return ((View) target).getScaleX();
            case 2:
                return ((View) target).getScaleY();
            case 3:
                return ((View) target).getRotation();
            case 4:
                return ((View) target).getRotationX();
            // Ids outside 0 to 4 all fall through to rotationY, here and in writeValue.
            default:
                return ((View) target).getRotationY();
        }
    }

    @Override
    public final void writeValue(Object target, float value) {
        switch (propertyId) {
            case 0:
                ((View) target).setAlpha(value);
                break;
            case 1:
                ((View) target).setScaleX(value);
                break;
            case 2:
                ((View) target).setScaleY(value);
                break;
            case 3:
                ((View) target).setRotation(value);
                break;
            case 4:
                ((View) target).setRotationX(value);
                break;
            default:
                ((View) target).setRotationY(value);
                break;
        }
    }
}
