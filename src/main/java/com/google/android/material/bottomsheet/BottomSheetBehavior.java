package com.google.android.material.bottomsheet;

import android.animation.ValueAnimator;

import unnamed.InnerShapeDrawable;
import unnamed.TypedAnimatorListener;

public class BottomSheetBehavior {
    public InnerShapeDrawable L1IlI1lIiLLLLl;
    public ValueAnimator interpolatorAnimator;

    public final ValueAnimator createShapeValueAnimator() {
        if (interpolatorAnimator == null) {
            interpolatorAnimator = ValueAnimator.ofFloat(0f, 1f);
            interpolatorAnimator.setDuration(500);
            interpolatorAnimator.addUpdateListener(new TypedAnimatorListener(this, (byte) 0));
        }
        return interpolatorAnimator;
    }
}
