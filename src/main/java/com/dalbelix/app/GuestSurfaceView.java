/*
 * Surface view whose performClick runs the normal click handling but always reports the click as
 * handled.
 */
package com.dalbelix.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public final class GuestSurfaceView extends SurfaceView {
    public GuestSurfaceView(Context context) {
        super(context);
    }

    @Override
    public final boolean performClick() {
        // The superclass result is ignored, so true is returned even when no click listener
        // exists.
        super.performClick();
        return true;
    }

    public GuestSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
