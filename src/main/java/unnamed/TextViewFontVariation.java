/*
 * Applies font variation settings to a TextView and keeps a FontLoadResult for the latest settings
 * in one shared static field.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewFontVariation {
    public static FontLoadResult pendingVariation;

    public static void applyVariation(TextView textView, String settings) {
        pendingVariation = new FontLoadResult(settings);
        textView.setFontVariationSettings(settings);
    }
}
