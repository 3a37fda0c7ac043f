/*
 * On each global layout while the popup is showing, shows it again if the anchor is attached and
 * shown, and dismisses it otherwise.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public MenuPopup popup;
    public AnchoredPopup anchor;

    @Override
    public final void onGlobalLayout() {
        if (!this.popup.isShowing()) {
            return;
        }
        if (this.anchor.anchorView.isAttachedToWindow() && this.anchor.anchorView.isShown()) {
            this.popup.show();
        } else {
            this.popup.dismiss();
        }
    }
}
