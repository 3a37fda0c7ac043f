/*
 * Layout change listener that makes the display activity recompute its layout bounds after every
 * layout change, then update its orientation while it is resumed.
 */
package unnamed;

import android.view.View;

import com.dalbelix.app.DisplayActivity;

public final class BoundsChangeListener implements View.OnLayoutChangeListener {
    public final DisplayActivity activity;

    public BoundsChangeListener(DisplayActivity activity, byte kind) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        activity.updateLayoutBounds();
        if (activity.resumed) activity.updateOrientation(true);
    }
}
