package unnamed;

import android.view.View;

public final class AnchoredPopup {
    public final View anchorView;

    public AnchoredPopup(View anchorView) {
        this.anchorView = anchorView;
    }
}
