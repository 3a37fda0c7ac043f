/*
 * Plain holder for an int enabled value, an anchor view and caption text.
 */
package unnamed;

import android.view.View;

public final class CaptionIndicatorController {
    public int enabled;
    public View anchor;
    public CharSequence text;
}
