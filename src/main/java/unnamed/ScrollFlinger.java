/*
 * Drives a RecyclerView fling one animation frame per run. Each frame advances an OverScroller,
 * turns the position change since the previous frame into a delta, offers it to nested scrolling
 * parents before and after the list's own scrollStep, and continues until the fling ends. When it
 * ends with leftover movement, the remaining speed is absorbed by the matching edge glow, and the
 * prefetch cache is cleared. While run is in progress a continuation is only recorded in
 * rescheduleRequested, and it is posted once at the end.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

public final class ScrollFlinger implements Runnable {
    public final RecyclerView recyclerView;
    public OverScroller scroller;

    public Interpolator interpolator;

    /**
     * Scroller position from the previous frame; each frame's delta is measured from it.
     */
    public int lastFlingX;
    public int lastFlingY;
    public boolean rescheduleRequested;
    public boolean ignoreRunRequest;

    public ScrollFlinger(RecyclerView rv) {
        recyclerView = rv;
        interpolator = RecyclerView.QUINTIC_INTERPOLATOR;
        ignoreRunRequest = false;
        rescheduleRequested = false;
        scroller = new OverScroller(rv.getContext(), interpolator);
    }

    @Override
    public final void run() {
        RecyclerView rv = recyclerView;
        // Without a layout manager nothing can scroll, so the pending frame and the animation are
        // dropped.
        if (rv.layout == null) {
            rv.removeCallbacks(this);
            scroller.abortAnimation();
            return;
        }
        rescheduleRequested = false;
        ignoreRunRequest = true;
        // Pending adapter updates are applied first, so the scroll acts on the current layout.
        rv.consumePendingUpdateOperations();
        OverScroller scroller = this.scroller;
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            // If the scroller moved from 100 to 130 since the last frame, dy is 30.
            int dx = x - lastFlingX;
            int dy = y - lastFlingY;

            lastFlingX = x;
            lastFlingY = y;

            // One shared scratch pair receives the consumed amounts from each nested call, so it
            // is zeroed before every use.
            int[] nestedOffsets = rv.reusableIntPair;
            nestedOffsets[0] = 0;
            nestedOffsets[1] = 0;

            // a nested scrolling parent may consume part of the delta first
            if (rv.dispatchNestedPreScroll(dx, dy, 1, nestedOffsets, null)) {
                dx -= nestedOffsets[0];
                dy -= nestedOffsets[1];
            }

            if (rv.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                rv.considerReleasingGlowsOnScroll(dx, dy);
            }

            int consumedX = 0;
            int consumedY = 0;

            if (rv.adapter != null) {
                nestedOffsets[0] = 0;
                nestedOffsets[1] = 0;

                // scrollStep writes what the list itself scrolled into the pair; whatever it could
                // not use stays in dx and dy.
                rv.scrollStep(dx, dy, nestedOffsets);

                consumedX = nestedOffsets[0];
                consumedY = nestedOffsets[1];

                dx -= consumedX;
                dy -= consumedY;

                rv.layout.getClass();
            }

            if (!rv.itemDecorations.isEmpty()) {
                rv.invalidate();
            }

            nestedOffsets[0] = 0;
            nestedOffsets[1] = 0;

            // Parents get a second chance at what the list left; what they also leave is the
            // unused amount that decides termination and glow direction.
            rv.dispatchNestedScroll(consumedX, consumedY, dx, dy, null, 1, nestedOffsets);

            int unusedX = dx - nestedOffsets[0];
            int unusedY = dy - nestedOffsets[1];

            if (consumedX != 0 || consumedY != 0) {
                rv.dispatchOnScrolled(consumedX, consumedY);
            }

            if (!RecyclerView.awakenScrollBars(recyclerView)) {
                rv.invalidate();
            }

            // Example: a vertical fling reaching the list's end stops the list short of finalY, so
            // unusedY is nonzero; x is already at its final value, so the fling terminates early.
            boolean ended = scroller.getCurrX() == scroller.getFinalX();
            boolean endedY = scroller.getCurrY() == scroller.getFinalY();
            // done once finished, or once each axis has either reached its end or hit a limit
            boolean terminate = scroller.isFinished() || ((ended || unusedX != 0) && (endedY || unusedY != 0));

            rv.layout.getClass();
            if (terminate) {
                if (rv.getOverScrollMode() != RecyclerView.OVER_SCROLL_NEVER) {
                    // hand the remaining velocity to the edge glows
                    int vel = (int) scroller.getCurrVelocity();
                    int velX = 0;
                    int velY = 0;
                    if (unusedX < 0) {
                        velX = -vel;
                    } else if (unusedX > 0) {
                        velX = vel;
                    }
                    if (unusedY < 0) {
                        velY = -vel;
                    } else if (unusedY > 0) {
                        velY = vel;
                    }
                    if (velX < 0) {
                        rv.ensureLeftGlow();
                        // A glow that is still animating is left alone.
                        if (rv.leftGlow.isFinished()) {
                            rv.leftGlow.onAbsorb(-velX);
                        }
                    } else if (velX > 0) {
                        rv.ensureRightGlow();
                        if (rv.rightGlow.isFinished()) {
                            rv.rightGlow.onAbsorb(velX);
                        }
                    }
                    if (velY < 0) {
                        rv.ensureTopGlow();
                        if (rv.topGlow.isFinished()) {
                            rv.topGlow.onAbsorb(-velY);
                        }
                    } else if (velY > 0) {
                        rv.ensureBottomGlow();
                        if (rv.bottomGlow.isFinished()) {
                            rv.bottomGlow.onAbsorb(velY);
                        }
                    }
                    if (velX != 0 || velY != 0) {
                        WeakHashMap viewMap = ViewCompatHelper.viewMap;
                        rv.postInvalidateOnAnimation();
                    }
                }

                // The fling is over, so cached prefetch positions are reset to NO_POSITION.
                PositionCache traversalsCache = rv.prefetchRegistry;
                if (traversalsCache.positions != null) {
                    Arrays.fill(traversalsCache.positions, RecyclerView.NO_POSITION);
                }
                traversalsCache.count = 0;
            } else {
                // Here the flag is still set from the start of run, so the repost is deferred to
                // the end of run.
                if (ignoreRunRequest) {
                    rescheduleRequested = true;
                } else {
                    rv.removeCallbacks(this);
                    WeakHashMap viewMap = ViewCompatHelper.viewMap;
                    rv.postOnAnimation(this);
                }

                // The listener is told about each frame that did not end the fling.
                ScrollListener onScrollListener = rv.scrollListener;
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, consumedX, consumedY);
                }
            }
        }
        rv.layout.getClass();

        // Either reposts for the next frame or settles the list to idle and stops the non-touch
        // nested scroll of type 1, the same type used by the dispatch calls above.
        ignoreRunRequest = false;
        if (rescheduleRequested) {
            rv.removeCallbacks(this);
            WeakHashMap viewMap = ViewCompatHelper.viewMap;
            rv.postOnAnimation(this);
        } else {
            rv.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
            rv.stopNestedScroll(1);
        }
    }
}
