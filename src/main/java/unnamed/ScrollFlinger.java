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

    public int lastFlingX;
    public int lastFlingY;
    public boolean rescheduleRequested;
    public boolean ignoreRunRequest;

    public ScrollFlinger(RecyclerView rv) {
        recyclerView = rv;
        interpolator = RecyclerView.Ll1Lli1IIlIl;
        ignoreRunRequest = false;
        rescheduleRequested = false;
        scroller = new OverScroller(rv.getContext(), interpolator);
    }

    @Override
    public final void run() {
        RecyclerView rv = recyclerView;
        if (rv.LLll11I1I1lL == null) {
            rv.removeCallbacks(this);
            scroller.abortAnimation();
            return;
        }
        rescheduleRequested = false;
        ignoreRunRequest = true;
        rv.lILLi11Li1lll();
        OverScroller scroller = this.scroller;
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            int dx = x - lastFlingX;
            int dy = y - lastFlingY;

            lastFlingX = x;
            lastFlingY = y;

            int[] nestedOffsets = rv.iLl1L1IillLl;
            nestedOffsets[0] = 0;
            nestedOffsets[1] = 0;

            // a nested scrolling parent may consume part of the delta first
            if (rv.lil1i1iL11l1(dx, dy, 1, nestedOffsets, null)) {
                dx -= nestedOffsets[0];
                dy -= nestedOffsets[1];
            }

            if (rv.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                rv.l1LII1ii11LI11(dx, dy);
            }

            int consumedX = 0;
            int consumedY = 0;

            if (rv.iiiIlilLli1 != null) {
                nestedOffsets[0] = 0;
                nestedOffsets[1] = 0;

                rv.Llll1ilLL1LLL(dx, dy, nestedOffsets);

                consumedX = nestedOffsets[0];
                consumedY = nestedOffsets[1];

                dx -= consumedX;
                dy -= consumedY;

                rv.LLll11I1I1lL.getClass();
            }

            if (!rv.lil1i1iL11l1.isEmpty()) {
                rv.invalidate();
            }

            nestedOffsets[0] = 0;
            nestedOffsets[1] = 0;

            rv.ILIiiIiIILL(consumedX, consumedY, dx, dy, null, 1, nestedOffsets);

            int unusedX = dx - nestedOffsets[0];
            int unusedY = dy - nestedOffsets[1];

            if (consumedX != 0 || consumedY != 0) {
                rv.I11iLlil11l11(consumedX, consumedY);
            }

            if (!RecyclerView.L1IlILiL1l11Ll(recyclerView)) {
                rv.invalidate();
            }

            boolean ended = scroller.getCurrX() == scroller.getFinalX();
            boolean endedY = scroller.getCurrY() == scroller.getFinalY();
            // done once finished, or once each axis has either reached its end or hit a limit
            boolean terminate = scroller.isFinished() || ((ended || unusedX != 0) && (endedY || unusedY != 0));

            rv.LLll11I1I1lL.getClass();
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
                        rv.iLii11L1L11();
                        if (rv.ii11il1lLLilLi.isFinished()) {
                            rv.ii11il1lLLilLi.onAbsorb(-velX);
                        }
                    } else if (velX > 0) {
                        rv.iIiLL1lI11ii();
                        if (rv.lLIIL1iiliLill.isFinished()) {
                            rv.lLIIL1iiliLill.onAbsorb(velX);
                        }
                    }
                    if (velY < 0) {
                        rv.L111LiLLi1iiliL();
                        if (rv.Li11iiIliii.isFinished()) {
                            rv.Li11iiIliii.onAbsorb(-velY);
                        }
                    } else if (velY > 0) {
                        rv.Il1I11IILIlL();
                        if (rv.i1lLLlIILLIlii.isFinished()) {
                            rv.i1lLLlIILLIlii.onAbsorb(velY);
                        }
                    }
                    if (velX != 0 || velY != 0) {
                        WeakHashMap viewMap = ViewCompatHelper.viewMap;
                        rv.postInvalidateOnAnimation();
                    }
                }

                PositionCache traversalsCache = rv.IililIi1iIili;
                if (traversalsCache.positions != null) {
                    Arrays.fill(traversalsCache.positions, RecyclerView.NO_POSITION);
                }
                traversalsCache.count = 0;
            } else {
                if (ignoreRunRequest) {
                    rescheduleRequested = true;
                } else {
                    rv.removeCallbacks(this);
                    WeakHashMap viewMap = ViewCompatHelper.viewMap;
                    rv.postOnAnimation(this);
                }

                ScrollListener onScrollListener = rv.LLLiiIIiIlI111I;
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, consumedX, consumedY);
                }
            }
        }
        rv.LLll11I1I1lL.getClass();

        ignoreRunRequest = false;
        if (rescheduleRequested) {
            rv.removeCallbacks(this);
            WeakHashMap viewMap = ViewCompatHelper.viewMap;
            rv.postOnAnimation(this);
        } else {
            rv.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
            rv.LLLiiIIiIlI111I(1);
        }
    }
}
