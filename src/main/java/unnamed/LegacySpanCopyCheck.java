/*
 * A SpanCopyCheck whose needsCopy answers false for every Spannable passed in.
 */
package unnamed;

import android.text.Spannable;

public final class LegacySpanCopyCheck extends SpanCopyCheck {
    @Override
    public final boolean needsCopy(Spannable text) {
        return false;
    }
}
