/*
 * Vertical container that stacks a small hint label, a frame holding the text field and a caption
 * line, and drives them from the field's text, focus and error. An EditText added from XML or code
 * is moved into the frame and registered by setEditText, which adopts the field's hint when none
 * was given and listens for text changes. Focus changes and text that switches between empty and
 * non-empty call updateHint, which sets or animates a fraction applied by HintHelper: at 1 the
 * label hides and the field shows the hint, at 0 the label is fully shown and the field shows
 * placeholderText. setError and updateCaption show an error in the caption and tint the field, or
 * clear both.
 */
package com.google.android.material.textfield;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.app.R;
import com.google.android.material.internal.CheckableImageButton;

import unnamed.AccessibilityHost;
import unnamed.CaptionIndicatorController;
import unnamed.PrefixLayout;
import unnamed.TypedAnimatorListener;

public class TextInputLayout extends LinearLayout implements TextWatcher {
    public static final int[][] EDIT_TEXT_BACKGROUND_RIPPLE_STATE = {{android.R.attr.state_pressed}, {}};
    public final TextView hintView;
    public final FrameLayout inputFrame;
    public final TextView captionView;
    /**
     * enabled is 1 while an error shows and 0 otherwise; updateCaption picks the caption's
     * visibility from it.
     */
    public final CaptionIndicatorController indicatorViewController = new CaptionIndicatorController();
    /**
     * Receives the prefix TextView and start icon, both created hidden, in the constructor.
     */
    public final PrefixLayout startLayout = new PrefixLayout();
    public final EndLayout endLayout = new EndLayout();
    /**
     * Owns the expansion fraction that updateHint sets directly or animates.
     */
    public final HintHelper collapsingTextHelper = new HintHelper(this);
    public EditText editText;
    public CharSequence hint;
    public CharSequence helperText;
    public CharSequence error;
    public CharSequence placeholderText;
    /**
     * Mirrors whether the fraction is at 1; afterTextChanged compares it with the expected state
     * to skip needless updates.
     */
    public boolean hintExpanded = true;
    /**
     * Kept so a new hint change can cancel one still running.
     */
    public ValueAnimator hintAnimator;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // INVISIBLE rather than GONE keeps the label's height reserved, so the field does not move
        // when the label appears or hides.
        hintView.setVisibility(INVISIBLE);
        // super.addView puts the fixed children straight into the column as hint, frame and
        // caption from top to bottom; children added later land after them, except an EditText,
        // which the override below places in the frame.
        super.addView(hintView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inputFrame = new FrameLayout(context);
        super.addView(inputFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        captionView = new TextView(context);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // GONE so the caption takes no space until an error is set.
        captionView.setVisibility(GONE);
        super.addView(captionView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView prefixView = new TextView(context);
        prefixView.setVisibility(GONE);
        startLayout.prefixView = prefixView;
        CheckableImageButton startIcon = new CheckableImageButton(context);
        startIcon.setVisibility(GONE);
        startLayout.iconView = startIcon;
        indicatorViewController.anchor = captionView;
        // Only the hint attribute is read; after recycle the TypedArray must not be touched, so
        // the value is copied out first.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextInputLayout);
        hint = a.getText(R.styleable.TextInputLayout_android_hint);
        a.recycle();
        hintView.setText(hint);
        // Runs before any field exists, so the caption starts hidden and no tint is applied yet.
        updateCaption();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any EditText goes into inputFrame at full width whatever width its params asked for, and
        // index is ignored for it.
        if (child instanceof EditText) {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(params);
            frameParams.width = LayoutParams.MATCH_PARENT;
            inputFrame.addView(child, frameParams);
            setEditText((EditText) child);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * A hint from the attributes wins; the field's own hint becomes the label only when none was
     * set. Each call adds this layout as another text watcher and replaces the field's
     * accessibility delegate, then sets the hint state at once, without animation, to match the
     * field's current text and focus.
     */
    public final void setEditText(EditText field) {
        editText = field;
        if (hint == null) {
            hint = field.getHint();
            hintView.setText(hint);
        }
        field.addTextChangedListener(this);
        field.setAccessibilityDelegate(new unnamed.TextInputAccessibilityDelegate(this).getBridge());
        updateHint(false);
    }

    public EditText getEditText() {
        return editText;
    }

    public CharSequence getHint() {
        return hint;
    }

    public CharSequence getHelperText() {
        return helperText;
    }

    public void setError(CharSequence error) {
        // Empty and null both clear the error, so an empty string hides the caption just like
        // null.
        this.error = TextUtils.isEmpty(error) ? null : error;
        updateCaption();
    }

    public CharSequence getError() {
        return error;
    }

    public CharSequence getPlaceholderText() {
        return placeholderText;
    }

    public int getCounterMaxLength() {
        return -1;
    }

    public CharSequence getCounterOverflowDescription() {
        return null;
    }

    /**
     * Copies helperText into the controller, then lets the error alone decide the caption: with
     * one, the caption shows it in a fixed color and enabled becomes 1; without one, the caption
     * is cleared, enabled is 0 and the caption is GONE.
     */
    public final void updateCaption() {
        CaptionIndicatorController controller = indicatorViewController;
        controller.text = helperText;
        if (error != null) {
            controller.enabled = 1;
            captionView.setText(error);
            captionView.setTextColor(0xFFB3261E);
        } else {
            controller.enabled = 0;
            captionView.setText(null);
        }
        captionView.setVisibility(controller.enabled == 0 ? GONE : VISIBLE);
        if (editText != null) {
            // The field tint follows the error too and is reset to null when the error goes;
            // skipped while no field is attached.
            editText.setBackgroundTintList(error == null ? null : android.content.res.ColorStateList.valueOf(0xFFB3261E));
        }
    }

    /**
     * The hint is expanded only while the field is empty and unfocused, so text or focus collapses
     * it. Returns early until a field is attached; otherwise it sets the fraction at once, or runs
     * a 167 ms animator from the current fraction, so an interrupted change continues from where
     * it stopped instead of jumping.
     */
    public final void updateHint(boolean animate) {
        if (editText == null) {
            return;
        }
        boolean expand = editText.getText().length() == 0 && !editText.hasFocus();
        if (hintAnimator != null) {
            // Cancelling first keeps two animators from writing the fraction together.
            hintAnimator.cancel();
        }
        float target = expand ? 1f : 0f;
        if (!animate) {
            collapsingTextHelper.setExpansionFraction(target);
            return;
        }
        hintAnimator = ValueAnimator.ofFloat(collapsingTextHelper.fraction, target);
        hintAnimator.setDuration(167);
        hintAnimator.addUpdateListener(new TypedAnimatorListener(this, (byte) 2));
        hintAnimator.start();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Focus entering the field re-evaluates the hint with animation.
        updateHint(true);
    }

    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
        // Focus leaving re-evaluates the hint the same way, so an empty field expands it again.
        updateHint(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the update when the expanded flag already matches what the text and focus call
        // for; typing into a focused field changes nothing here because focus alone keeps the hint
        // collapsed.
        if (hintExpanded == (s.length() == 0 && !editText.hasFocus())) {
            return;
        }
        updateHint(true);
    }

    public static final class HintHelper {
        public final TextInputLayout layout;
        /**
         * Starts at 1 to match hintExpanded starting true.
         */
        public float fraction = 1f;

        public HintHelper(TextInputLayout layout) {
            this.layout = layout;
        }

        /**
         * Applies a fraction from 0, collapsed, to 1, expanded. The label's alpha is 1 - fraction,
         * so 0.25 gives 0.75, and it is hidden at 1 or when there is no hint text; the field shows
         * the hint for any fraction above 0 and placeholderText only at exactly 0.
         */
        public final void setExpansionFraction(float fraction) {
            this.fraction = fraction;
            TextInputLayout layout = this.layout;
            layout.hintExpanded = fraction >= 1f;
            layout.hintView.setAlpha(1f - fraction);
            layout.hintView.setVisibility(fraction >= 1f || TextUtils.isEmpty(layout.hint) ? INVISIBLE : VISIBLE);
            if (layout.editText != null) {
                layout.editText.setHint(fraction > 0f ? layout.hint : layout.placeholderText);
            }
        }
    }

    public static final class EndLayout {
        public final EndIconDelegate endIconDelegate = new EndIconDelegate();

        public EndIconDelegate getEndIconDelegate() {
            return endIconDelegate;
        }
    }

    /**
     * Both callbacks are empty, so the end icon adds nothing to accessibility events or node info.
     */
    public static class EndIconDelegate {
        public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        }

        public void onInitializeAccessibilityNodeInfo(AccessibilityHost info) {
        }
    }
}
