/*
 * Plain holder with one public drawable field and no behavior.
 */
package com.google.android.material.bottomsheet;

import unnamed.InnerShapeDrawable;

public class BottomSheetBehavior {
    public InnerShapeDrawable materialShapeDrawable;
}
