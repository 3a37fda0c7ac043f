/*
 * Static wrappers that pass straight through to platform APIs for text baselines, text metrics
 * parameters, locale digit strings, weighted typefaces and the location-enabled state.
 */
package unnamed;

import android.graphics.Typeface;
import android.icu.text.DecimalFormatSymbols;
import android.location.LocationManager;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class PlatformTextCompat {
    public static void setFirstBaselineToTopHeight(TextView view, int height) {
        view.setFirstBaselineToTopHeight(height);
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView view) {
        return view.getTextMetricsParams();
    }

    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }

    public static Typeface createWeighted(Typeface family, int weight, boolean italic) {
        // weight is a numeric font weight, and italic picks the slanted style of the family.
        return Typeface.create(family, weight, italic);
    }

    public static boolean isLocationEnabled(LocationManager manager) {
        return manager.isLocationEnabled();
    }
}
