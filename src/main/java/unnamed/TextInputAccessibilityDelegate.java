/*
 * Builds the accessibility node for a TextInputLayout's field from the layout's state. A label is
 * formed from the hint and the displayed helper text. The node text comes from the input, the
 * label or the placeholder, and the error from the error message or the counter overflow
 * description. Default handling runs first and the end icon delegate runs last, for both the node
 * and the events.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final TextInputLayout layout;

    public TextInputAccessibilityDelegate(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        layout.endLayout.getEndIconDelegate().onPopulateAccessibilityEvent(event);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityHost info) {
        AccessibilityNodeInfo pvhWidth = info.nodeInfo;
        // The default node info is filled in first, so the values set below override it.
        originalDelegate.onInitializeAccessibilityNodeInfo(host, pvhWidth);
        TextInputLayout layout = this.layout;
        EditText editText = layout.getEditText();
        CharSequence inputText = editText != null ? editText.getText() : null;
        CharSequence hint = layout.getHint();
        CharSequence inputError = layout.getHelperText();
        CharSequence errorMessage = layout.getError();
        CharSequence placeholderText = layout.getPlaceholderText();
        int currentCount = layout.getCounterMaxLength();
        CharSequence invalidHint = layout.getCounterOverflowDescription();
        boolean isInputError = TextUtils.isEmpty(inputText);
        boolean isHintText = TextUtils.isEmpty(hint);
        boolean isHintActive = layout.hintExpanded;
        boolean showHintText = TextUtils.isEmpty(errorMessage);
        boolean isErrorText = false;
        // An error is reported when there is an error message or a counter overflow description.
        if (!showHintText || !TextUtils.isEmpty(invalidHint)) {
            isErrorText = true;
        }
        String showInputError = "";
        if (!isHintText) showInputError = hint.toString();
        // Helper text is appended after the hint with a comma, so hint Name and helper Required
        // give Name, Required.
        if (!TextUtils.isEmpty(inputError)) {
            CaptionIndicatorController indicatorViewController = layout.indicatorViewController;
            // helper text is only announced while it is the displayed caption
            if (indicatorViewController.enabled == 2 && indicatorViewController.anchor != null
                    && !TextUtils.isEmpty(indicatorViewController.text)) {
                if (TextUtils.isEmpty(showInputError)) showInputError = inputError.toString();
                else showInputError = showInputError + ", " + inputError;
            }
        }
        PrefixLayout viewCompatUtils = layout.startLayout;
        // Traversal visits the field after the prefix when the prefix is visible, otherwise after
        // the start icon.
        if (viewCompatUtils.prefixView.getVisibility() == View.VISIBLE) {
            pvhWidth.setLabelFor(viewCompatUtils.prefixView);
            pvhWidth.setTraversalAfter(viewCompatUtils.prefixView);
        } else {
            pvhWidth.setTraversalAfter(viewCompatUtils.iconView);
        }
        // Typed text wins. An empty field falls back to the label, with the placeholder appended
        // unless the hint is expanded, and then to the placeholder alone.
        if (!isInputError) {
            pvhWidth.setText(inputText);
        } else if (!TextUtils.isEmpty(showInputError)) {
            pvhWidth.setText(showInputError);
            if (!isHintActive && placeholderText != null)
                pvhWidth.setText(showInputError + ", " + placeholderText);
        } else if (placeholderText != null) {
            pvhWidth.setText(placeholderText);
        }
        if (!TextUtils.isEmpty(showInputError)) {
            pvhWidth.setHintText(showInputError);
            // The label counts as showing hint text only while the field is empty.
            pvhWidth.setShowingHintText(isInputError);
        }
        // The limit is reported only when the text is exactly at the counter maximum: with a
        // maximum of 10, 10 characters give 10 and 9 give -1.
        pvhWidth.setMaxTextLength(inputText != null && inputText.length() == currentCount ? currentCount : -1);
        if (isErrorText) {
            // The error message wins; the overflow description is used only when there is no error
            // message.
            pvhWidth.setError(showHintText ? invalidHint : errorMessage);
        }
        layout.endLayout.getEndIconDelegate().onInitializeAccessibilityNodeInfo(info);
    }
}
