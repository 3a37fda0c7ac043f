/*
 * Stops the list's parent from intercepting touch gestures that begin on the list, while leaving
 * the list's own event handling untouched.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public final class QuickLaunchListener implements RecyclerView.OnItemTouchListener {
    public final RecyclerView listView;

    public QuickLaunchListener(RecyclerView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        ViewParent parent = listView.getParent();
        // Only ACTION_DOWN is acted on, and the request lasts for the rest of that gesture.
        // Returning false lets the RecyclerView keep processing the events itself.
        if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
