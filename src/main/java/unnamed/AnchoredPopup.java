/*
 * Plain holder for a single View reference, anchorView.
 */
package unnamed;

import android.view.View;

public final class AnchoredPopup {
    public View anchorView;
}
