/*
 * Decorates another TransformationMethod. It applies the delegate first, then, only when
 * ChannelConfig's mode is 1, transforms the delegate's whole output.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class MethodWrapper implements TransformationMethod {
    public final TransformationMethod delegate;

    public MethodWrapper(TransformationMethod method) {
        delegate = method;
    }

    @Override
    public CharSequence getTransformation(CharSequence text, View view) {
        // In the layout editor the raw text is returned, and the delegate is skipped too.
        if (view.isInEditMode()) {
            return text;
        }
        // A null delegate lets the text through unchanged.
        CharSequence output = delegate != null ? delegate.getTransformation(text, view) : text;
        if (output == null || ChannelConfig.get().getMode() != 1) {
            return output;
        }
        // Covers the full range from 0 to the output's length.
        return ChannelConfig.get().transform(output, 0, output.length());
    }

    @Override
    public void onFocusChanged(View view, CharSequence text, boolean focused, int direction, Rect previous) {
        // Focus changes are passed on only when a delegate exists.
        if (delegate != null) {
            delegate.onFocusChanged(view, text, focused, direction, previous);
        }
    }
}
