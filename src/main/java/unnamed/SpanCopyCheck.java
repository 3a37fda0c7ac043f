/*
 * Returns true only when the given Spannable is a PrecomputedText instance; a null argument gives
 * false.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.Spannable;

public class SpanCopyCheck {
    public boolean needsCopy(Spannable text) {
        return text instanceof PrecomputedText;
    }
}
