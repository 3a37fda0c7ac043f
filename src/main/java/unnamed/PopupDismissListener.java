/*
 * Detaches a global layout listener from the popup's anchor view when the popup is dismissed, so
 * the listener no longer reacts to layout passes once the popup is gone.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final AnchoredPopup popup;
    public final LayoutListener layoutListener;

    public PopupDismissListener(AnchoredPopup anchoredPopup, LayoutListener layoutListener) {
        this.popup = anchoredPopup;
        this.layoutListener = layoutListener;
    }

    @Override
    public final void onDismiss() {
        AnchoredPopup anchoredPopup = this.popup;
        ViewTreeObserver viewTreeObserver = anchoredPopup.anchorView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
