/*
 * Flow layout for Chip children that wraps them into rows with 8 dp gaps and keeps their checked
 * state in ChipSelectionState. Each added chip is made checkable and routes its changes to
 * StateDispatch. StateDispatch updates the selection state and notifies it when the state actually
 * changed. The same object is the state's onStateChanged runnable, which passes the checked ids to
 * the public listener. onMeasure and onLayout use the same wrapping rule, so chips are placed on
 * the rows that were measured.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dalbelix.app.R;

import java.util.List;

import unnamed.ChipSelectionState;

public class ChipGroup extends ViewGroup {
    public final ChipSelectionState checkableGroup = new ChipSelectionState();
    /**
     * One object serves as both the chip listener and the state-change runnable.
     */
    public final StateDispatch dispatch = new StateDispatch(this);
    public OnCheckedStateChangeListener checkedStateChangeListener;
    public final int spacing;

    public ChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChipGroup);
        ChipSelectionState state = checkableGroup;
        state.singleSelection = a.getBoolean(R.styleable.ChipGroup_singleSelection, state.singleSelection);
        state.selectionRequired = a.getBoolean(R.styleable.ChipGroup_selectionRequired, state.selectionRequired);
        a.recycle();
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
        state.onStateChanged = dispatch;
    }

    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener listener) {
        checkedStateChangeListener = listener;
    }

    public int getCheckedChipId() {
        return checkableGroup.getCheckedId();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof Chip) {
            Chip chip = (Chip) child;
            if (chip.getId() == View.NO_ID) {
                chip.setId(View.generateViewId());
            }
            // Every added chip becomes checkable, even if its XML said otherwise.
            chip.setCheckable(true);
            chip.groupListener = dispatch;
            checkableGroup.add(chip);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof Chip) {
            ((Chip) child).groupListener = null;
            checkableGroup.remove((Chip) child);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An unspecified width means chips never wrap.
        int available = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int height = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // A chip wraps only when the row already holds one, so a chip wider than the space
            // still gets its own row. At a spacing of 16 px, available 200 and chips 90 wide, the
            // second chip ends at 196 and fits; the third would end at 302 and wraps.
            if (x > 0 && x + width > available) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += width;
            // widest is taken before the trailing gap is added, so the last gap in a row is not
            // counted.
            widest = Math.max(widest, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, height);
        }
        // The height is the rows above plus the last row's height.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The right limit in local coordinates, because x starts at the left padding here instead
        // of at zero as in onMeasure.
        int available = right - left - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int height = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // x beyond the left padding means the row is not empty, matching the x > 0 test in
            // onMeasure.
            if (x > getPaddingLeft() && x + width > available) {
                y += rowHeight + spacing;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x + params.leftMargin, y + params.topMargin, x + params.leftMargin + child.getMeasuredWidth(), y + params.topMargin + child.getMeasuredHeight());
            x += width + spacing;
            rowHeight = Math.max(rowHeight, height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Margin params are required because measure and layout cast every child's params to
        // MarginLayoutParams.
        return params instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    public interface OnCheckedStateChangeListener {
        void onCheckedChanged(ChipGroup group, List<Integer> checkedIds);
    }

    public static final class StateDispatch implements Runnable, CompoundButton.OnCheckedChangeListener {
        public final ChipGroup group;

        public StateDispatch(ChipGroup group) {
            this.group = group;
        }

        @Override
        public final void run() {
            if (group.checkedStateChangeListener != null) {
                group.checkedStateChangeListener.onCheckedChanged(group, group.checkableGroup.getCheckedIds());
            }
        }

        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            ChipSelectionState state = group.checkableGroup;
            Chip chip = (Chip) button;
            // check and uncheck return whether the state changed; only then is the change
            // notified.
            if (isChecked ? state.check(chip) : state.uncheck(chip, false)) {
                state.notifyCheckedChanged();
            }
        }
    }
}
