/*
 * Inflatable view that passes context and attributes to PaddedView with false as its third
 * constructor argument.
 */
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.PaddedView;

public class BottomNavigationView extends PaddedView {
    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
