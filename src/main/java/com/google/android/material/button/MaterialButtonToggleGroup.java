/*
 * Linear layout that turns each MaterialButton child into a checkable member and enforces
 * single-selection and selection-required rules read from XML. Adding a child gives it an id and
 * makes this group its groupListener. Every checked change then comes back through
 * onCheckedChanged, which applies the rules and forwards surviving changes by id to the registered
 * listeners. The changing flag lets the nested callbacks caused by unchecking siblings pass
 * straight through.
 */
package com.google.android.material.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbelix.app.R;

import java.util.LinkedHashSet;

import unnamed.AnimationCallback;

public class MaterialButtonToggleGroup extends LinearLayout implements MaterialButton.OnCheckedChangeListener {
    /**
     * A LinkedHashSet calls listeners in the order they were added.
     */
    public final LinkedHashSet<AnimationCallback> onButtonCheckedListeners = new LinkedHashSet<>();
    public boolean singleSelection;
    public boolean selectionRequired;
    /**
     * True while onCheckedChanged is applying rules; nested callbacks during that time only
     * notify.
     */
    public boolean changing;

    public MaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialButtonToggleGroup);
        singleSelection = a.getBoolean(R.styleable.MaterialButtonToggleGroup_singleSelection, false);
        selectionRequired = a.getBoolean(R.styleable.MaterialButtonToggleGroup_selectionRequired, false);
        a.recycle();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) child;
            // An id is generated when missing, because the group reports and finds buttons by id.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setCheckable(true);
            button.groupListener = this;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof MaterialButton) {
            ((MaterialButton) child).groupListener = null;
        }
    }

    public final void setCheckedStateForView(int id, boolean checked) {
        View child = findViewById(id);
        if (child instanceof MaterialButton) {
            ((MaterialButton) child).setChecked(checked);
        }
    }

    public int getCheckedButtonId() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MaterialButton && ((MaterialButton) child).isChecked()) {
                return child.getId();
            }
        }
        return View.NO_ID;
    }

    @Override
    public final void onCheckedChanged(MaterialButton button, boolean isChecked) {
        if (changing) {
            // Nested changes, such as siblings being unchecked below, are only forwarded, so the
            // rules are not enforced again.
            dispatch(button.getId(), isChecked);
            return;
        }
        changing = true;
        try {
            if (isChecked && singleSelection) {
                // With single selection, checking one button unchecks every other one, and each of
                // those reports false through the nested path before this change is dispatched.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != button && child instanceof MaterialButton) {
                        ((MaterialButton) child).setChecked(false);
                    }
                }
            } else if (!isChecked && selectionRequired && getCheckedButtonId() == View.NO_ID) {
                // The checked field is set directly so setChecked and its callback are bypassed.
                // For example, clicking the only checked button leaves it checked, and listeners
                // hear nothing.
                button.checked = true;
                button.refreshDrawableState();
                return;
            }
            dispatch(button.getId(), isChecked);
        } finally {
            changing = false;
        }
    }

    public final void dispatch(int id, boolean checked) {
        for (AnimationCallback listener : onButtonCheckedListeners) {
            listener.onButtonChecked(id, checked);
        }
    }
}
