/*
 * CheckBox restyled as a chip: it has no check mark, a rounded background whose fill and stroke
 * follow the checked state, and a 32 dp minimum height. Whether the chip can become checked is set
 * by checkable, read from android:checkable. When a real change happens, setChecked reports it to
 * groupListener, which ChipGroup installs.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalbelix.app.R;

public class Chip extends CheckBox {
    public boolean checkable;
    public CompoundButton.OnCheckedChangeListener groupListener;

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Chip);
        checkable = a.getBoolean(R.styleable.Chip_android_checkable, false);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // With no check mark, the checked state shows only through the background's color lists.
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (32 * density));
        // Both the TextView and View minimum heights are set, since either one limits the measured
        // height. At density 3 that is 96 px.
        setMinimumHeight((int) (32 * density));
        setPaddingRelative((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        background.setColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{0xFFC5D7F2, 0xFFEFF1F5}));
        background.setStroke((int) density, new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{0xFF3C64A8, 0xFF9AA0A6}));
        setBackground(background);
        setClickable(checkable);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        setClickable(checkable);
    }

    @Override
    public void setChecked(boolean checked) {
        // A non-checkable chip can still be unchecked but never checked.
        if (!checkable && checked) {
            return;
        }
        // Computed before super changes the state, so the group hears only real changes.
        boolean changed = isChecked() != checked;
        super.setChecked(checked);
        if (changed && groupListener != null) {
            groupListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        // Toggling does nothing when the chip is not checkable.
        if (checkable) {
            super.toggle();
        }
    }
}
