package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import unnamed.IndicatorDrawable;
import unnamed.IndicatorSpec;
import unnamed.LoadingAnimator;

public class LinearProgressIndicator extends ProgressBar {
    public Integer storedProgress;

    public LinearProgressIndicator(Context context) {
        this(context, null);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        IndicatorSpec spec = new IndicatorSpec(context, attrs, 0, 0);
        setIndeterminateDrawable(new IndicatorDrawable(spec, new LoadingAnimator(spec)));
    }

    public void setProgressCompat(int progress, boolean animated) {
        storedProgress = progress;
        if (!isIndeterminate()) {
            setProgress(progress, animated);
        }
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        if (!indeterminate && storedProgress != null) {
            setProgress(storedProgress);
        }
    }
}
