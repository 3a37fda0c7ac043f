/*
 * PaddedView created with a true flag and a minimum width of 80 density-independent pixels, which
 * at density 2.625 truncates to 210 px.
 */
package com.google.android.material.navigationrail;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.PaddedView;

public class NavigationRailView extends PaddedView {
    public NavigationRailView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
        setMinimumWidth((int) (80 * getResources().getDisplayMetrics().density));
    }
}
