package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import unnamed.ToggleAccessibilityDelegate;

public class CheckableImageButton extends ImageButton implements Checkable {
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public boolean il11il1iIii1lIl;
    public boolean ILIIlIIllIlILLI = true;

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.imageButtonStyle);
        setAccessibilityDelegate(new ToggleAccessibilityDelegate(this, (byte) 0).getBridge());
    }

    @Override
    public void setChecked(boolean checked) {
        if (ILIIlIIllIlILLI && il11il1iIii1lIl != checked) {
            il11il1iIii1lIl = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return il11il1iIii1lIl;
    }

    @Override
    public void toggle() {
        setChecked(!il11il1iIii1lIl);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        return il11il1iIii1lIl ? mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), CHECKED_STATE_SET)
                : super.onCreateDrawableState(extraSpace);
    }
}
