/*
 * An animatable float Property; kind selects which animator field it reads and writes. Kinds 5 and
 * 6 map to a SpinnerAnimator's rotation offset and complete fraction. Kinds 7 and 8 map to a
 * CircularProgressAnimator's animation and complete-end fractions. Any other kind maps to a
 * LoadingAnimator's fraction. Each set recomputes the animator's segments and then invalidates its
 * drawable.
 */
package unnamed;

import android.util.Property;

public final class FloatProperty2 extends Property<Object, Float> {
    public final byte kind;

    public FloatProperty2(Class<Float> type, String name, byte kind) {
        super(type, name);
        this.kind = kind;
    }

    @Override
    public final Float get(Object target) {
        switch (this.kind) {
            case 5:
                return ((SpinnerAnimator) target).rotationOffset;
            case 6:
                return ((SpinnerAnimator) target).completeFraction;
            case 7:
                return ((CircularProgressAnimator) target).animationFraction;
            case 8:
                return ((CircularProgressAnimator) target).completeEndFraction;
            default:
                return ((LoadingAnimator) target).fraction;
        }
    }

    @Override
    public final void set(Object target, Float value) {
        // Unboxing a null value throws NullPointerException before any field is written.
        float fraction = value;
        // Every target must also be an AnimatorBase, because its drawable is invalidated after the
        // switch.
        AnimatorBase animator = (AnimatorBase) target;
        switch (this.kind) {
            case 5:
                ((SpinnerAnimator) target).rotationOffset = fraction;
                ((SpinnerAnimator) target).updateSegments();
                break;
            case 6:
                ((SpinnerAnimator) target).completeFraction = fraction;
                ((SpinnerAnimator) target).updateSegments();
                break;
            case 7:
                ((CircularProgressAnimator) target).animationFraction = fraction;
                ((CircularProgressAnimator) target).updateSegments();
                break;
            case 8:
                ((CircularProgressAnimator) target).completeEndFraction = fraction;
                ((CircularProgressAnimator) target).updateSegments();
                break;
            default:
                ((LoadingAnimator) target).fraction = fraction;
                ((LoadingAnimator) target).updateSegments();
                break;
        }
        // Without an attached drawable the field still updates, but nothing is redrawn.
        if (animator.drawable != null) {
            animator.drawable.invalidateSelf();
        }
    }
}
