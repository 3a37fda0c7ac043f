/*
 * FrameLayout drawn with a rounded GradientDrawable whose fill color and corner radius come from
 * XML. Defaults are a light fill and a 12 dp corner. The card also gets a thin translucent stroke,
 * an elevation of 1 dp, and clipping to its outline.
 */
package com.google.android.material.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalbelix.app.R;

public class MaterialCardView extends FrameLayout {
    public final GradientDrawable background = new GradientDrawable();

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialCardView);
        background.setColor(a.getColor(R.styleable.MaterialCardView_cardBackgroundColor, 0xFFF7F8FC));
        background.setCornerRadius(a.getDimension(R.styleable.MaterialCardView_cardCornerRadius, 12 * density));
        a.recycle();
        setElevation(density);
        // The stroke is at least one pixel: density 0.75 rounds to 1, and 2.625 rounds to 3.
        background.setStroke(Math.max(1, Math.round(density)), 0x1F000000);
        setBackground(background);
        // Children are clipped to the outline the rounded background provides.
        setClipToOutline(true);
    }
}
