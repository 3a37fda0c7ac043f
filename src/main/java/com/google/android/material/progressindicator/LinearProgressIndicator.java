/*
 * Horizontal progress bar whose indeterminate drawable is an IndicatorDrawable built from an
 * IndicatorSpec read from the layout attributes, paired with a LoadingAnimator on that same spec.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import unnamed.IndicatorDrawable;
import unnamed.IndicatorSpec;
import unnamed.LoadingAnimator;

public class LinearProgressIndicator extends ProgressBar {
    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        IndicatorSpec spec = new IndicatorSpec(context, attrs, 0, 0);
        setIndeterminateDrawable(new IndicatorDrawable(spec, new LoadingAnimator(spec)));
    }

    public void setProgressCompat(int progress, boolean animated) {
        // Updates are dropped while indeterminate, so a later switch to determinate shows the
        // value set before.
        if (!isIndeterminate()) {
            setProgress(progress, animated);
        }
    }
}
