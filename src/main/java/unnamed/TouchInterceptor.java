/*
 * Touch listener for a ListPopupWindow's content: a DOWN inside the showing popup's bounds
 * schedules the owner's hideRunnable after 250 ms, and an UP cancels it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class TouchInterceptor implements View.OnTouchListener {
    public final ListPopupWindow owner;

    public TouchInterceptor(ListPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ListPopupWindow popup = this.owner;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Bounds are checked from 0 to the popup's width and height, so event coordinates are
        // taken as relative to the popup.
        if (action == MotionEvent.ACTION_DOWN && popup.popup.isShowing()
                && x >= 0 && x < popup.popup.getWidth() && y >= 0 && y < popup.popup.getHeight()) {
            popup.handler.postDelayed(popup.hideRunnable, 250L);
        } else if (action == MotionEvent.ACTION_UP) {
            popup.handler.removeCallbacks(popup.hideRunnable);
        }
        // Always returns false so the view still handles the touch itself.
        return false;
    }
}
