/*
 * Draws a thin rule that fills the width it is given and is as tall as the layout demands or,
 * failing that, one scaled pixel.
 */
package com.google.android.material.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MaterialDivider extends View {
    public final int thickness;

    public MaterialDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2.625 this rounds to 3 px; the floor of 1 keeps the line from vanishing on
        // very low densities.
        thickness = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        setBackgroundColor(0x1F000000);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST and UNSPECIFIED both fall back to thickness, so a wrap_content divider ignores
        // any larger limit.
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : thickness;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), height);
    }
}
