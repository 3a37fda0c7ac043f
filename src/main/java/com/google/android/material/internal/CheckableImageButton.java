/*
 * Image button that toggles on and off and adds the checked state to its drawable state while on,
 * so state-aware drawables can show it. A ToggleAccessibilityDelegate is attached at construction;
 * checkable starts true, and while it is false setChecked and toggle change nothing.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import unnamed.ToggleAccessibilityDelegate;

public class CheckableImageButton extends ImageButton implements Checkable {
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public boolean checked;
    public boolean checkable = true;

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.imageButtonStyle);
        setAccessibilityDelegate(new ToggleAccessibilityDelegate(this, (byte) 0).getBridge());
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values are skipped to avoid needless refreshes; refreshDrawableState makes
        // onCreateDrawableState run again.
        if (checkable && this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append the checked state.
        return checked ? mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), CHECKED_STATE_SET)
                : super.onCreateDrawableState(extraSpace);
    }
}
