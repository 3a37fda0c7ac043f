/*
 * Builds the spec from the given attributes through the superclass, then checks the track gap
 * size.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

public final class IndicatorSpec extends ProgressIndicatorSpec {
    public IndicatorSpec(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        validateTrackGapSize();
    }
}
