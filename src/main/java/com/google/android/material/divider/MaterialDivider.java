package com.google.android.material.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dalbelix.app.R;

public class MaterialDivider extends View {
    public final int thickness;

    public MaterialDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialDivider);
        thickness = a.getDimensionPixelSize(R.styleable.MaterialDivider_dividerThickness, Math.max(1, Math.round(getResources().getDisplayMetrics().density)));
        setBackgroundColor(a.getColor(R.styleable.MaterialDivider_dividerColor, 0x1F000000));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : thickness;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), height);
    }
}
