/*
 * Contract for taking part in nested scrolling, from deciding whether to join a scroll, through
 * sharing deltas, to its end; every call carries an input type.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface NestedScrollCallback {

    public void onNestedScrollDelta(ViewGroup target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    public void onNestedPreScroll(int dx, int dy, int[] consumed, int type);

    public boolean onStartNestedScroll(View target, View child, int axes, int type);

    public void onNestedScrollAccepted(View target, View child, int axes, int type);

    public void onStopNestedScroll(View child, int type);
}
