package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ProgressIndicatorSpec subtype adding nothing; all four style arguments go straight to the
 * superclass.
 */
public final class AnimationSpec extends ProgressIndicatorSpec {
    public AnimationSpec(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
