/*
 * Lets a drag that starts on a source view continue into a popup menu: once the finger has been
 * down and moving past a delay, the popup is shown and the rest of the gesture goes to the popup's
 * list. onTouch switches between observing and forwarding. Subclasses supply the popup and may
 * override the start and stop hooks, whose results decide whether forwarding begins or ends.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class TouchForwardingListener implements View.OnTouchListener {
    public final View source;
    public final int longPressTimeout;
    public boolean forwarding;
    public long downTime;
    public final int[] location = new int[2];

    public TouchForwardingListener(View source) {
        this.source = source;
        // The delay is the midpoint of the tap and long-press timeouts; e.g. 100 and 500 ms give
        // 300 ms.
        this.longPressTimeout = (ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    public abstract MenuPopup getPopup();

    public boolean onForwardingStarted() {
        MenuPopup popup = getPopup();
        if (popup != null && !popup.isShowing()) {
            popup.show();
        }
        return true;
    }

    public boolean onForwardingStopped() {
        MenuPopup popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean wasForwarding = this.forwarding;
        boolean forwarding;
        if (wasForwarding) {
            // Forwarding continues while the list keeps handling events; otherwise
            // onForwardingStopped runs, and a false result from it keeps forwarding on.
            forwarding = onTouchForwarded(event) || !onForwardingStopped();
        } else {
            forwarding = onTouchObserved(event) && onForwardingStarted();
            if (forwarding) {
                long now = SystemClock.uptimeMillis();
                // The source gets a synthetic cancel so it abandons the gesture it was tracking
                // once the popup takes over.
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                this.source.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        this.forwarding = forwarding;
        // The event that ends forwarding is still consumed, so it never reaches the source.
        return forwarding || wasForwarding;
    }

    public final boolean onTouchObserved(MotionEvent event) {
        if (!this.source.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a later MOVE can start forwarding, measured from this time.
                this.downTime = event.getEventTime();
                return false;
            case MotionEvent.ACTION_MOVE:
                return this.downTime != 0 && event.getEventTime() - this.downTime >= this.longPressTimeout;
            default:
                // UP, CANCEL and other actions clear the down time, so a MOVE without a fresh DOWN
                // cannot start forwarding.
                this.downTime = 0;
                return false;
        }
    }

    public final boolean onTouchForwarded(MotionEvent event) {
        MenuPopup popup = getPopup();
        if (popup == null || !popup.isShowing()) {
            return false;
        }
        DropDownListView list = popup.getListView();
        if (list == null || !list.isShown()) {
            return false;
        }
        // Copied without history and moved into the list's coordinates through screen positions;
        // e.g. source at (100,200), list at (80,400): touch (10,10) becomes (30,-190).
        MotionEvent forwarded = MotionEvent.obtainNoHistory(event);
        this.source.getLocationOnScreen(this.location);
        forwarded.offsetLocation(this.location[0], this.location[1]);
        list.getLocationOnScreen(this.location);
        forwarded.offsetLocation(-this.location[0], -this.location[1]);
        boolean handled = list.dispatchTouchEvent(forwarded);
        forwarded.recycle();
        int action = event.getActionMasked();
        // UP or CANCEL end forwarding even when the list handled them.
        return handled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
    }
}
