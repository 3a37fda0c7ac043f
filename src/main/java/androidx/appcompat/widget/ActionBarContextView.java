/*
 * A horizontal bar holding a vertical title/subtitle column that takes the remaining width, with
 * an optional custom view beside it. The title, subtitle and custom-view setters all end in
 * updateTitleVisibility. That method hides an empty subtitle, and hides the whole column when a
 * custom view is present or both texts are empty.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ExpandedActionView;

public class ActionBarContextView extends LinearLayout {
    public View close;
    public ExpandedActionView actionMenuPresenter;
    public boolean titleOptional;
    public final LinearLayout titleLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public View customView;

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        subtitleView = new TextView(context);
        titleLayout.addView(titleView);
        titleLayout.addView(subtitleView);
        // Width 0 with weight 1 makes the column fill whatever width the other children leave.
        addView(titleLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        updateTitleVisibility();
    }

    public CharSequence getSubtitle() {
        return subtitleView.getText();
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        updateTitleVisibility();
    }

    public void setTitleOptional(boolean titleOptional) {
        // Layout is requested only when the flag actually changes; setting the same value twice
        // does nothing visible.
        if (titleOptional != this.titleOptional) {
            requestLayout();
        }
        this.titleOptional = titleOptional;
    }

    public final void updateTitleVisibility() {
        // TextView keeps null text as empty text, so a title set to null counts here as length 0.
        boolean hasTitle = titleView.getText().length() > 0;
        boolean hasSubtitle = subtitleView.getText().length() > 0;
        subtitleView.setVisibility(hasSubtitle ? VISIBLE : GONE);
        // A custom view always hides the title column, even when title or subtitle text is set.
        titleLayout.setVisibility(customView == null && (hasTitle || hasSubtitle) ? VISIBLE : GONE);
    }

    public void setCustomView(View view) {
        // The previous custom view is removed first, so at most one is attached. Passing null just
        // removes it.
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        if (view != null) {
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateTitleVisibility();
    }

    /**
     * Removes every child, the title column included, and drops the custom view and presenter
     * references.
     */
    public final void killMode() {
        removeAllViews();
        customView = null;
        actionMenuPresenter = null;
    }
}
