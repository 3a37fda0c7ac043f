/*
 * Shows any text upper-cased under the held locale; null text stays null and focus changes do
 * nothing.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod implements TransformationMethod {

    @Override
    public final CharSequence getTransformation(final CharSequence charSequence, final View view) {
       if (charSequence != null) {
          return charSequence.toString().toUpperCase(this.locale);
       } else {
          return null;
       }
    }

    @Override
    public final void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect previouslyFocusedRect) {
    }


    /**
     * Read on every transformation, so a change affects the next call.
     */
    public Locale locale;
}
