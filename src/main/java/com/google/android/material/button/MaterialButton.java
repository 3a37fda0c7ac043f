/*
 * Button with an optional checkable state, a helper-drawn background and an 18 dp start icon. The
 * constructor copies the tint into ButtonBackgroundHelper and builds the background. The stroke
 * and icon setters change helper or icon state and then refresh. Checked changes go through
 * setChecked, which updates the drawable state and notifies groupListener, the hook
 * MaterialButtonToggleGroup uses to enforce its selection rules.
 */
package com.google.android.material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;

import unnamed.ButtonBackgroundHelper;
import unnamed.ColorStop;

public class MaterialButton extends Button implements Checkable {
    public static final int[] CHECKABLE_STATE_SET = {android.R.attr.state_checkable};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public boolean checked;
    public boolean checkable;
    public LinearLayout.LayoutParams originalLayoutParams;
    public float originalWidth = -2.1474836E9f;
    public OnCheckedChangeListener groupListener;
    public final ButtonBackgroundHelper helper;
    public Drawable icon;
    public ColorStateList iconTint;

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        helper = new ButtonBackgroundHelper(this, new ColorStop(0).scaled(20 * density));
        ColorStateList tint = getBackgroundTintList();
        // Default tint when the layout gives none. ColorStateList uses the first matching row, so
        // a disabled checked button takes the disabled color.
        helper.backgroundTint = tint != null ? tint : new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}},
                new int[]{0x1F000000, 0xFFC5D7F2, 0xFFE8EAF0});
        helper.rippleColor = ColorStateList.valueOf(0x33000000);
        // The view's own tint is cleared after being copied so it is not applied again over the
        // helper's background.
        setBackgroundTintList(null);
        setAllCaps(false);
        helper.createBackground();
        helper.backgroundInitialized = true;
        updateIcon();
    }

    public void setInternalBackground(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    public void setStrokeColor(ColorStateList color) {
        // Compared by reference, so a new list with equal colors still triggers a refresh.
        if (helper.strokeColor != color) {
            helper.strokeColor = color;
            helper.updateTintAndElevation();
        }
    }

    public void setStrokeWidth(int width) {
        if (helper.elevation != width) {
            helper.elevation = width;
            helper.updateTintAndElevation();
        }
    }

    public void setIconResource(int resId) {
        icon = resId == 0 ? null : getContext().getDrawable(resId);
        updateIcon();
    }

    public void setIconTint(ColorStateList tint) {
        iconTint = tint;
        updateIcon();
    }

    /**
     * Mutating first keeps the tint from reaching other users of the same resource drawable. At
     * density 2.0 the 18 dp icon is 36 px with 18 px padding. A null icon clears the start
     * drawable.
     */
    public final void updateIcon() {
        Drawable drawable = icon;
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTintList(iconTint);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            drawable.setBounds(0, 0, size, size);
            setCompoundDrawablePadding(size / 2);
        }
        setCompoundDrawablesRelative(drawable, null, null, null);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Non-checkable buttons and calls that change nothing return early, so the group listener
        // fires only on a real change.
        if (!checkable || this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (groupListener != null) {
            groupListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggling happens before super.performClick, so click listeners already see the new
        // checked state.
        if (isEnabled() && checkable) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved because mergeDrawableStates writes into spare room in the
        // array for the two states below.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        if (checkable) {
            mergeDrawableStates(state, CHECKABLE_STATE_SET);
        }
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MaterialButton button, boolean isChecked);
    }
}
