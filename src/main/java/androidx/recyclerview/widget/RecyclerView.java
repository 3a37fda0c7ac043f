/*
 * A single-axis scrolling list that keeps one view holder per adapter position, rebuilding and
 * rebinding holders from a queue of edits before each measure, layout and scroll step. Adapter
 * notifications reach AdapterObserver, become EditOps through postOp, and
 * consumePendingUpdateOperations applies them in one batch, keeping holders, holderTypes and child
 * order lined up with positions. onMeasure stacks children along the LayoutManager's orientation
 * to get contentLength, onLayout places them shifted by scrollOffset, and scrollStep moves them in
 * place with the offset clamped to maxScroll. Drags past the touch slop become scroll steps that
 * are offered to nested-scroll parents, and whatever is left over pulls the edge glows. Release
 * velocity goes to fling, which posts the ScrollFlinger until the state leaves SETTLING, and
 * OnItemTouchListeners can claim a gesture ahead of all of this.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.BaseListAdapter;
import unnamed.EditOp;
import unnamed.PositionCache;
import unnamed.RecyclerLayoutParams;
import unnamed.ScrollFlinger;
import unnamed.ScrollListener;
import unnamed.ViewBaseBehavior;

public class RecyclerView extends ViewGroup {
    /**
     * Compared with LayoutManager.orientation; any other value makes neither axis scrollable.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    /**
     * Only the non-SETTLING states stop the flinger in setScrollState.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    public static final Interpolator QUINTIC_INTERPOLATOR = new QuinticInterpolator();

    /**
     * With no manager, children are neither measured nor scrolled, and isVertical reports true.
     */
    public LayoutManager layout;
    public BaseListAdapter adapter;
    public final ArrayList<OnItemTouchListener> onItemTouchListeners = new ArrayList<>();
    public final ArrayList itemDecorations = new ArrayList();
    /**
     * Scratch pair reused on each touch move for nested-scroll results, so no array is allocated
     * for them.
     */
    public final int[] reusableIntPair = new int[2];
    public final PositionCache prefetchRegistry = new PositionCache();
    public ScrollListener scrollListener;
    public EdgeEffect leftGlow;
    public EdgeEffect rightGlow;
    public EdgeEffect topGlow;
    public EdgeEffect bottomGlow;

    /**
     * Indexed by adapter position once edits are applied; a null entry is a slot waiting to be
     * created and bound. holderTypes holds the matching view type, or -1 for such a slot, and this
     * class changes the two lists together.
     */
    public final ArrayList<ViewBaseBehavior> holders = new ArrayList<>();
    public final ArrayList<Integer> holderTypes = new ArrayList<>();
    /**
     * Edits queued by postOp and setAdapter: kind 1 inserts, 2 removes, and any other kind marks a
     * change; they are cleared once applied, on an adapter swap, or by AdapterObserver.onChanged.
     */
    public final ArrayList<EditOp> pendingOps = new ArrayList<>();
    public final AdapterObserver observer = new AdapterObserver(this);
    public final ScrollFlinger flinger;
    /**
     * Pixels scrolled along the main axis from the first child's start; onLayout and scrollStep
     * keep it in 0..maxScroll().
     */
    public int scrollState;
    public int scrollOffset;
    /**
     * Sum of children's main-axis sizes plus margins from the last onMeasure, without padding.
     */
    public int contentLength;
    /**
     * Listener that claimed the current gesture; it gets every event until UP or CANCEL.
     */
    public OnItemTouchListener activeTouchListener;
    public VelocityTracker velocityTracker;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    /**
     * lastTouchX/lastTouchY follow the finger to give per-move deltas, while downX/downY stay at
     * the touch-down point for the slop test.
     */
    public float lastTouchX;
    public float lastTouchY;
    public float downX;
    public float downY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        flinger = new ScrollFlinger(this);
        // Drawing here only serves the overscroll glows, so willNotDraw follows the overscroll
        // mode, as in setOverScrollMode.
        setWillNotDraw(getOverScrollMode() == OVER_SCROLL_NEVER);
    }

    /**
     * Exposes the protected View.awakenScrollBars to callers that hold the view.
     */
    public static boolean awakenScrollBars(RecyclerView recyclerView) {
        return recyclerView.awakenScrollBars();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // Passing the current manager again does nothing, so the scroll position is kept.
        if (layout == layoutManager) {
            return;
        }
        stopScroll();
        if (layout != null) {
            // The old manager loses its back-reference, so its requestLayout no longer reaches
            // this view.
            layout.recyclerView = null;
        }
        layout = layoutManager;
        // The offset resets to 0 because it was measured along the old manager's axis.
        scrollOffset = 0;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public void setAdapter(BaseListAdapter adapter) {
        stopScroll();
        BaseListAdapter old = this.adapter;
        if (old != null) {
            old.notifier.unregisterObserver(observer);
            old.onDetachedFromRecyclerView(this);
        }
        // This runs before the field is reassigned, so removeHolder still recycles through the old
        // adapter; removing from the end shifts no other slot.
        while (!holders.isEmpty()) {
            removeHolder(holders.size() - 1);
        }
        pendingOps.clear();
        scrollOffset = 0;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.notifier.registerObserver(observer);
            adapter.onAttachedToRecyclerView(this);
            // The whole new data set is queued as one insert of getItemCount() null slots at 0 and
            // applied at once. With 3 items that gives three empty slots and rebindFrom 0, so all
            // three are created and bound. Passing the current adapter again still tears down and
            // rebuilds every holder.
            EditOp op = new EditOp();
            op.kind = 1;
            op.start = 0;
            op.end = adapter.getItemCount();
            pendingOps.add(op);
            consumePendingUpdateOperations();
        }
        requestLayout();
    }

    /**
     * The count goes into the end field, so for every kind end is a length, not an end index.
     * Nothing changes until consumePendingUpdateOperations runs at the next measure, layout or
     * scroll step, which requestLayout leads to.
     */
    public final void postOp(int kind, int start, int count, Object payload) {
        EditOp op = new EditOp();
        op.kind = (byte) kind;
        op.start = start;
        op.end = count;
        op.payload = payload;
        pendingOps.add(op);
        requestLayout();
    }

    /**
     * Works in four steps. It applies the queued edits in order to the slots, reconciles the slot
     * count with getItemCount(), and creates or rebinds each position from rebindFrom onward plus
     * any changed one. It then reorders the children so that child index equals position.
     * rebindFrom is the lowest position an insert or remove touched, since every slot from there
     * on may have shifted.
     */
    public final void consumePendingUpdateOperations() {
        BaseListAdapter adapter = this.adapter;
        // With no adapter the queue is left untouched.
        if (pendingOps.isEmpty() || adapter == null) {
            return;
        }
        int rebindFrom = Integer.MAX_VALUE;
        // Grows on demand to cover the highest slot a change marked; indices are slot positions as
        // they stand when that op is applied.
        boolean[] changed = new boolean[0];
        for (EditOp op : pendingOps) {
            // Inserts op.end null slots from op.start, and an index past the end is clamped to an
            // append. With 5 slots, start 2 and count 2, nulls go in at 2 and 3, giving 7 slots
            // and rebindFrom 2, so positions 0 and 1 keep their bindings.
            if (op.kind == 1) {
                for (int i = 0; i < op.end; i++) {
                    holders.add(Math.min(op.start + i, holders.size()), null);
                    holderTypes.add(Math.min(op.start + i, holderTypes.size()), -1);
                }
                rebindFrom = Math.min(rebindFrom, op.start);
            } else if (op.kind == 2) {
                // Removes up to op.end slots at op.start, and stops once op.start reaches the list
                // size, so a range past the end is trimmed rather than throwing.
                for (int i = 0; i < op.end && op.start < holders.size(); i++) {
                    removeHolder(op.start);
                }
                rebindFrom = Math.min(rebindFrom, op.start);
            } else {
                // The change range is clipped to the current slots: with 5 slots, start 3 and
                // count 10, end is 5 and only 3 and 4 are marked.
                int end = Math.min(holders.size(), op.start + op.end);
                if (changed.length < end) {
                    changed = Arrays.copyOf(changed, end);
                }
                for (int i = op.start; i < end; i++) {
                    changed[i] = true;
                    ViewBaseBehavior holder = holders.get(i);
                    if (holder == null) {
                        continue;
                    }
                    // A change without a payload sets flag bit 1024, and once it is set, later
                    // payloads for that holder are not collected. Payloads go into a list made on
                    // first use, with its unmodifiable view stored beside it.
                    if (op.payload == null) {
                        holder.flags |= 1024;
                    } else if ((holder.flags & 1024) == 0) {
                        if (holder.payloads == null) {
                            holder.payloads = new ArrayList();
                            holder.unmodifiedPayloads = Collections.unmodifiableList(holder.payloads);
                        }
                        holder.payloads.add(op.payload);
                    }
                }
            }
        }
        // Clearing before binding means any op posted during the binding below lands in the queue
        // for the next pass instead of being wiped.
        pendingOps.clear();
        // The adapter count wins over the ops: extra slots are trimmed from the end, missing ones
        // are padded with nulls, and rebindFrom drops to the first padded slot. With 4 slots and a
        // count of 6, slots 4 and 5 are added and rebindFrom is at most 4.
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            removeHolder(holders.size() - 1);
        }
        while (holders.size() < count) {
            holders.add(null);
            holderTypes.add(-1);
            rebindFrom = Math.min(rebindFrom, holders.size() - 1);
        }
        for (int position = 0; position < count; position++) {
            // Positions before rebindFrom that no change marked keep their holder untouched.
            if (position < rebindFrom && (position >= changed.length || !changed[position])) {
                continue;
            }
            int type = adapter.getItemViewType(position);
            ViewBaseBehavior holder = holders.get(position);
            // A holder is replaced when its slot is empty or its stored type differs from the
            // adapter's. The old view is removed and recycled, then the new view is added with its
            // params converted to RecyclerLayoutParams where needed.
            if (holder == null || holderTypes.get(position) != type) {
                if (holder != null) {
                    removeViewInLayout(holder.itemView);
                    adapter.onViewRecycled(holder);
                }
                holder = adapter.onCreateViewHolder(this, type);
                holders.set(position, holder);
                holderTypes.set(position, type);
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                addViewInLayout(holder.itemView, -1, params == null ? generateDefaultLayoutParams()
                        : checkLayoutParams(params) ? params : generateLayoutParams(params), true);
                // onAttachedToWindow has already run for this view, so a holder created now needs
                // its attach callback here.
                if (isAttachedToWindow()) {
                    adapter.onViewAttachedToWindow(holder);
                }
            }
            holder.adapter = null;
            // Every position reached here is bound again, including holders that were reused.
            adapter.bindViewHolder(holder, position);
        }
        // onMeasure and onLayout stack children by child index, so a child out of place is
        // detached and reattached at its position instead of being fully removed.
        for (int position = 0; position < count; position++) {
            View child = holders.get(position).itemView;
            if (getChildAt(position) != child) {
                detachViewFromParent(child);
                attachViewToParent(child, position, child.getLayoutParams());
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Removes one slot from both lists at the same index. A null slot is just dropped; a real
     * holder's view leaves the layout, gets the detach callback if this view is attached, and is
     * then recycled. With no adapter the view is removed but no callback runs.
     */
    public final void removeHolder(int position) {
        ViewBaseBehavior holder = holders.remove(position);
        holderTypes.remove(position);
        if (holder != null) {
            removeViewInLayout(holder.itemView);
            if (adapter != null) {
                if (isAttachedToWindow()) {
                    adapter.onViewDetachedFromWindow(holder);
                }
                adapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Without a layout manager the view counts as vertical, which also shapes default child params
     * and the scrollbar values.
     */
    public final boolean isVertical() {
        return layout == null || layout.orientation == VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Edits are applied first so the children measured are the ones the adapter now describes.
        consumePendingUpdateOperations();
        LayoutManager layout = this.layout;
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        boolean vertical = layout.orientation == VERTICAL;
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int length = 0;
        int breadth = 0;
        // Every non-GONE child is measured, not just those on screen, so contentLength covers the
        // whole list. The cross axis gets the normal child spec, and the main axis gets
        // scrollingSpec so that wrap-content is unbounded.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast needs every child's params to be MarginLayoutParams.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int horizontalMargins = params.leftMargin + params.rightMargin;
            int verticalMargins = params.topMargin + params.bottomMargin;
            if (vertical) {
                child.measure(getChildMeasureSpec(widthSpec, horizontalPadding + horizontalMargins, params.width),
                        scrollingSpec(heightSpec, verticalPadding + verticalMargins, params.height));
                length += child.getMeasuredHeight() + verticalMargins;
                breadth = Math.max(breadth, child.getMeasuredWidth() + horizontalMargins);
            } else {
                child.measure(scrollingSpec(widthSpec, horizontalPadding + horizontalMargins, params.width),
                        getChildMeasureSpec(heightSpec, verticalPadding + verticalMargins, params.height));
                length += child.getMeasuredWidth() + horizontalMargins;
                breadth = Math.max(breadth, child.getMeasuredHeight() + verticalMargins);
            }
        }
        contentLength = length;
        // The wanted size is content plus padding, at least the suggested minimum, reconciled with
        // the spec. Vertical with three 100-pixel children, no margins and 10 padding top and
        // bottom under AT_MOST 500 gives a height of 320.
        if (vertical) {
            setMeasuredDimension(resolveSize(Math.max(breadth + horizontalPadding, getSuggestedMinimumWidth()), widthSpec),
                    resolveSize(Math.max(length + verticalPadding, getSuggestedMinimumHeight()), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(Math.max(length + horizontalPadding, getSuggestedMinimumWidth()), widthSpec),
                    resolveSize(Math.max(breadth + verticalPadding, getSuggestedMinimumHeight()), heightSpec));
        }
    }

    /**
     * Child spec for the scrolling axis. A fixed size is exact, and MATCH_PARENT under a bounded
     * parent is exact at the parent size minus used space, floored at 0 (AT_MOST 1000 with 40 used
     * gives EXACTLY 960). WRAP_CONTENT, or MATCH_PARENT under an UNSPECIFIED parent, is
     * UNSPECIFIED, so the child reports its full length.
     */
    public static int scrollingSpec(int parentSpec, int used, int size) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(parentSpec) != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentSpec) - used), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        consumePendingUpdateOperations();
        LayoutManager layout = this.layout;
        if (layout == null) {
            return;
        }
        // Re-clamped because the content or the view may have shrunk since the last scroll; a list
        // that now fits goes back to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        boolean vertical = layout.orientation == VERTICAL;
        int count = getChildCount();
        // Children are stacked in child index order from the padding minus the offset. Vertical
        // with paddingTop 10, offset 30, and a first child with topMargin 5 and height 100 puts it
        // at top -15 and bottom 85; the next child starts at 85 plus bottomMargin.
        int position = vertical ? getPaddingTop() : getPaddingLeft();
        position -= scrollOffset;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (vertical) {
                int childLeft = getPaddingLeft() + params.leftMargin;
                position += params.topMargin;
                child.layout(childLeft, position, childLeft + width, position + height);
                position += height + params.bottomMargin;
            } else {
                int childTop = getPaddingTop() + params.topMargin;
                position += params.leftMargin;
                child.layout(position, childTop, position + width, childTop + height);
                position += width + params.rightMargin;
            }
        }
    }

    /**
     * Content beyond the padded viewport: contentLength 1500 in a 1000-pixel-high view with no
     * padding allows 500. Before the first layout getHeight() is 0, so the whole content length is
     * allowed.
     */
    public final int maxScroll() {
        int viewport = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - viewport);
    }

    /**
     * Scrolls only along the main axis; the other delta is ignored and its consumed slot stays 0.
     * The target is clamped to 0..maxScroll, and children are moved by the applied amount rather
     * than laid out again. Offset 450, max 500 and dy 100 give target 500 and applied 50, so
     * children shift up 50 and consumed[1] is 50, leaving 50 for the caller to treat as
     * overscroll.
     */
    public final void scrollStep(int dx, int dy, int[] consumed) {
        consumePendingUpdateOperations();
        consumed[0] = 0;
        consumed[1] = 0;
        LayoutManager layout = this.layout;
        if (layout == null) {
            return;
        }
        boolean vertical = layout.orientation == VERTICAL;
        int delta = vertical ? dy : dx;
        int target = Math.max(0, Math.min(scrollOffset + delta, maxScroll()));
        int applied = target - scrollOffset;
        if (applied == 0) {
            return;
        }
        scrollOffset = target;
        int shift = -applied;
        for (int i = 0; i < getChildCount(); i++) {
            if (vertical) {
                getChildAt(i).offsetTopAndBottom(shift);
            } else {
                getChildAt(i).offsetLeftAndRight(shift);
            }
        }
        consumed[vertical ? 1 : 0] = applied;
        invalidate();
    }

    /**
     * Programmatic scrolls move the children through scrollStep, and the scroll is reported only
     * when something actually moved.
     */
    @Override
    public void scrollBy(int x, int y) {
        int[] consumed = new int[2];
        scrollStep(x, y, consumed);
        if (consumed[0] != 0 || consumed[1] != 0) {
            dispatchOnScrolled(consumed[0], consumed[1]);
        }
    }

    public boolean fling(int velocityX, int velocityY) {
        LayoutManager layout = this.layout;
        if (layout == null) {
            return false;
        }
        // An axis the manager can't scroll, or a speed under the system minimum, is zeroed; if
        // both end up 0, nothing starts and false lets the caller settle the state.
        if (!layout.canScrollHorizontally() || Math.abs(velocityX) < minFlingVelocity) {
            velocityX = 0;
        }
        if (!layout.canScrollVertically() || Math.abs(velocityY) < minFlingVelocity) {
            velocityY = 0;
        }
        if (velocityX == 0 && velocityY == 0) {
            return false;
        }
        velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX, maxFlingVelocity));
        velocityY = Math.max(-maxFlingVelocity, Math.min(velocityY, maxFlingVelocity));
        // SETTLING is set before starting because setScrollState aborts the scroller for any other
        // state.
        setScrollState(SCROLL_STATE_SETTLING);
        // The scroller starts at the origin with no bounds, and the flinger's last positions are
        // reset to that same origin.
        flinger.lastFlingX = 0;
        flinger.lastFlingY = 0;
        flinger.interpolator = QUINTIC_INTERPOLATOR;
        flinger.scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postFlinger();
        return true;
    }

    /**
     * While the flinger's ignoreRunRequest flag is set, a request is only recorded in
     * rescheduleRequested. Otherwise any queued run is removed before posting, so this path leaves
     * at most one pending.
     */
    public final void postFlinger() {
        if (flinger.ignoreRunRequest) {
            flinger.rescheduleRequested = true;
        } else {
            removeCallbacks(flinger);
            postOnAnimation(flinger);
        }
    }

    public void stopScroll() {
        setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Entering IDLE or DRAGGING removes the queued flinger and stops the scroller, which is how a
     * touch or stopScroll ends a fling; SETTLING leaves both alone.
     */
    public void setScrollState(int state) {
        if (state != SCROLL_STATE_SETTLING) {
            removeCallbacks(flinger);
            flinger.scroller.abortAnimation();
        }
        scrollState = state;
    }

    /**
     * Scrolling here moves children, not this view's scrollX/scrollY, so the new and old positions
     * passed are the same values.
     */
    public final void dispatchOnScrolled(int dx, int dy) {
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    /**
     * Only type 0, the touch pass, is forwarded to the View nested-scroll calls; any other type
     * returns false.
     */
    public final boolean dispatchNestedPreScroll(int dx, int dy, int type, int[] consumed, int[] offsetInWindow) {
        return type == 0 && dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        return type == 0 && dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public final void stopNestedScroll(int type) {
        if (type == 0) {
            stopNestedScroll();
        }
    }

    /**
     * Glows are created on their first pull and sized once to the padded content box. Left and
     * right take the height as their width because draw turns them by 90 degrees.
     */
    public final void ensureLeftGlow() {
        if (leftGlow == null) {
            leftGlow = new EdgeEffect(getContext());
            leftGlow.setSize(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        }
    }

    public final void ensureRightGlow() {
        if (rightGlow == null) {
            rightGlow = new EdgeEffect(getContext());
            rightGlow.setSize(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        }
    }

    /**
     * Top and bottom glows span the padded width.
     */
    public final void ensureTopGlow() {
        if (topGlow == null) {
            topGlow = new EdgeEffect(getContext());
            topGlow.setSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        }
    }

    public final void ensureBottomGlow() {
        if (bottomGlow == null) {
            bottomGlow = new EdgeEffect(getContext());
            bottomGlow.setSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        }
    }

    /**
     * Moving back against an active glow releases it: positive dx releases the left glow, negative
     * dx the right, positive dy the top, negative dy the bottom. A redraw is posted only if a
     * released glow reports finished.
     */
    public final void considerReleasingGlowsOnScroll(int dx, int dy) {
        boolean released = false;
        if (leftGlow != null && !leftGlow.isFinished() && dx > 0) {
            leftGlow.onRelease();
            released = leftGlow.isFinished();
        }
        if (rightGlow != null && !rightGlow.isFinished() && dx < 0) {
            rightGlow.onRelease();
            released |= rightGlow.isFinished();
        }
        if (topGlow != null && !topGlow.isFinished() && dy > 0) {
            topGlow.onRelease();
            released |= topGlow.isFinished();
        }
        if (bottomGlow != null && !bottomGlow.isFinished() && dy < 0) {
            bottomGlow.onRelease();
            released |= bottomGlow.isFinished();
        }
        if (released) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Negative overscroll pulls the start glow and positive the end glow. The pull is the
     * overscroll as a fraction of the view size, so 50 pixels past the end of a 1000-pixel-high
     * view pulls 0.05. The second argument is the finger's place along that edge, mirrored for
     * left and bottom to match their rotation in draw.
     */
    public final void pullGlows(float x, float y, int overscrollX, int overscrollY) {
        boolean pulled = false;
        if (overscrollX < 0) {
            ensureLeftGlow();
            leftGlow.onPull(-overscrollX / (float) getWidth(), 1f - y / getHeight());
            pulled = true;
        } else if (overscrollX > 0) {
            ensureRightGlow();
            rightGlow.onPull(overscrollX / (float) getWidth(), y / getHeight());
            pulled = true;
        }
        if (overscrollY < 0) {
            ensureTopGlow();
            topGlow.onPull(-overscrollY / (float) getHeight(), x / getWidth());
            pulled = true;
        } else if (overscrollY > 0) {
            ensureBottomGlow();
            bottomGlow.onPull(overscrollY / (float) getHeight(), 1f - x / getWidth());
            pulled = true;
        }
        if (pulled) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Releases each existing glow and always posts a redraw, even when none exist.
     */
    public final void releaseGlows() {
        for (EdgeEffect glow : new EdgeEffect[]{leftGlow, rightGlow, topGlow, bottomGlow}) {
            if (glow != null) {
                glow.onRelease();
            }
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void draw(Canvas canvas) {
        // Glows are drawn after the content so they sit on top. Each glow draws along its own top
        // edge, so the canvas is rotated and shifted to bring that edge onto its side and then
        // restored.
        super.draw(canvas);
        boolean more = false;
        int width = getWidth();
        int height = getHeight();
        if (leftGlow != null && !leftGlow.isFinished()) {
            int saved = canvas.save();
            canvas.rotate(270);
            canvas.translate(-height + getPaddingTop(), 0);
            more = leftGlow.draw(canvas);
            canvas.restoreToCount(saved);
        }
        if (topGlow != null && !topGlow.isFinished()) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            more |= topGlow.draw(canvas);
            canvas.restoreToCount(saved);
        }
        if (rightGlow != null && !rightGlow.isFinished()) {
            int saved = canvas.save();
            canvas.rotate(90);
            canvas.translate(getPaddingTop(), -width);
            more |= rightGlow.draw(canvas);
            canvas.restoreToCount(saved);
        }
        if (bottomGlow != null && !bottomGlow.isFinished()) {
            int saved = canvas.save();
            canvas.rotate(180);
            canvas.translate(-width + getPaddingLeft(), -height + getPaddingBottom());
            more |= bottomGlow.draw(canvas);
            canvas.restoreToCount(saved);
        }
        // A glow still animating asks for another frame.
        if (more) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // OVER_SCROLL_NEVER means no glow is ever pulled, so the view marks itself as not drawing.
        setWillNotDraw(mode == OVER_SCROLL_NEVER);
    }

    /**
     * A direction below 0 asks about scrolling back toward offset 0, and 0 or above about
     * scrolling forward. With offset 0 and maxScroll 500, only forward is possible.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (layout == null || !layout.canScrollVertically()) {
            return false;
        }
        return direction < 0 ? scrollOffset > 0 : scrollOffset < maxScroll();
    }

    /**
     * Same rule as the vertical check, for a horizontal manager.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (layout == null || !layout.canScrollHorizontally()) {
            return false;
        }
        return direction < 0 ? scrollOffset > 0 : scrollOffset < maxScroll();
    }

    /**
     * Scrollbars follow the main axis only: offset and contentLength for that axis, and offset 0
     * with the View default range for the other.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        return isVertical() ? scrollOffset : 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? contentLength : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return isVertical() ? 0 : scrollOffset;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : contentLength;
    }

    /**
     * A listener that has claimed the gesture gets every event, including the final UP or CANCEL,
     * before the claim is dropped, and true is returned. Otherwise listeners are asked in order on
     * a copy, so one may add or remove listeners while it is asked. The first to intercept claims
     * the gesture, and the event it intercepted is not passed to its onTouchEvent.
     */
    public final boolean dispatchToTouchListeners(MotionEvent event) {
        OnItemTouchListener active = activeTouchListener;
        if (active != null) {
            active.onTouchEvent(this, event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        for (OnItemTouchListener listener : new ArrayList<>(onItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, event)) {
                activeTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // Disallow requests go to every listener before the parent chain.
        for (OnItemTouchListener listener : onItemTouchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallow);
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When a listener takes the event, the view drops its own drag, velocity data and glows.
        if (dispatchToTouchListeners(event)) {
            cancelScroll();
            return true;
        }
        if (layout == null) {
            return false;
        }
        // Movements seen here go into the same tracker onTouchEvent uses.
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastTouchX = event.getX();
                downY = lastTouchY = event.getY();
                // A touch during a fling catches it: DRAGGING stops the flinger, the parent is
                // told not to intercept, and the non-touch nested scroll ends.
                if (scrollState == SCROLL_STATE_SETTLING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    stopNestedScroll(1);
                }
                startNestedScroll(isVertical() ? SCROLL_AXIS_VERTICAL : SCROLL_AXIS_HORIZONTAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only main-axis travel from the down point counts against the slop. Once past it,
                // lastTouch jumps to the current point, so scrolling starts from here without a
                // jump by the slop distance.
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    float distance = isVertical() ? event.getY() - downY : event.getX() - downX;
                    if (Math.abs(distance) > touchSlop) {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        setScrollState(SCROLL_STATE_DRAGGING);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelScroll();
                break;
            default:
                break;
        }
        // Returning true only while DRAGGING takes the rest of the gesture away from the children.
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dispatchToTouchListeners(event)) {
            cancelScroll();
            return true;
        }
        LayoutManager layout = this.layout;
        if (layout == null) {
            return false;
        }
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastTouchX = event.getX();
                downY = lastTouchY = event.getY();
                startNestedScroll(isVertical() ? SCROLL_AXIS_VERTICAL : SCROLL_AXIS_HORIZONTAL);
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                // Deltas are last position minus current, so a finger moving up gives a positive
                // dy and scrolls forward; an axis the manager can't scroll gives 0.
                int dx = layout.canScrollHorizontally() ? (int) (lastTouchX - x) : 0;
                int dy = layout.canScrollVertically() ? (int) (lastTouchY - y) : 0;
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    // Within the slop the move is ignored and lastTouch stays put, so the first
                    // move past it scrolls the whole distance from the last recorded point. With a
                    // slop of 8 and a touch-down at y 100, moves to 105 and then 112 give dy -12
                    // on the second.
                    if (Math.abs(isVertical() ? y - downY : x - downX) <= touchSlop) {
                        break;
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                lastTouchX = x;
                lastTouchY = y;
                int[] nested = reusableIntPair;
                nested[0] = 0;
                nested[1] = 0;
                // A nested-scroll parent may take part of the move first, and only the rest is
                // scrolled here.
                if (dispatchNestedPreScroll(dx, dy, 0, nested, null)) {
                    dx -= nested[0];
                    dy -= nested[1];
                }
                int[] consumed = new int[2];
                scrollStep(dx, dy, consumed);
                // What scrollStep could not use becomes overscroll for the glows, and movement
                // back toward the content releases glows already pulled.
                if (getOverScrollMode() != OVER_SCROLL_NEVER) {
                    pullGlows(x, y, dx - consumed[0], dy - consumed[1]);
                    considerReleasingGlowsOnScroll(dx, dy);
                }
                // Consumed and leftover amounts are offered to nested parents after the scroll.
                dispatchNestedScroll(consumed[0], consumed[1], dx - consumed[0], dy - consumed[1], null, 0, nested);
                if (consumed[0] != 0 || consumed[1] != 0) {
                    dispatchOnScrolled(consumed[0], consumed[1]);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // trackVelocity ran above, so the tracker exists. Velocity is in pixels per
                // second, capped at the maximum, and negated so that a swipe up becomes a forward
                // fling. If fling declines, as for a tap or a slow release, the state goes to
                // IDLE.
                VelocityTracker tracker = velocityTracker;
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = layout.canScrollHorizontally() ? (int) -tracker.getXVelocity() : 0;
                int velocityY = layout.canScrollVertically() ? (int) -tracker.getYVelocity() : 0;
                if (!fling(velocityX, velocityY)) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                // The tracker is recycled here, so the next gesture obtains a fresh one.
                resetTouch();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                cancelScroll();
                break;
            default:
                break;
        }
        // Once a layout manager exists, every event returns true, so the whole gesture keeps
        // arriving here.
        return true;
    }

    public final void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Ends the touch side of a gesture without touching scrollState, so callers decide whether a
     * fling keeps running.
     */
    public final void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        stopNestedScroll(0);
        if (getOverScrollMode() != OVER_SCROLL_NEVER) {
            releaseGlows();
        }
    }

    /**
     * A drag ends in IDLE, but a running fling in SETTLING is left going.
     */
    public final void cancelScroll() {
        resetTouch();
        if (scrollState == SCROLL_STATE_DRAGGING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every existing holder gets the attach callback, including those created while detached,
        // which missed it at creation; empty slots are skipped.
        if (adapter != null) {
            for (ViewBaseBehavior holder : holders) {
                if (holder != null) {
                    adapter.onViewAttachedToWindow(holder);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the scroll removes the queued flinger, so no fling frame runs while detached.
        stopScroll();
        if (adapter != null) {
            for (ViewBaseBehavior holder : holders) {
                if (holder != null) {
                    adapter.onViewDetachedFromWindow(holder);
                }
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Only RecyclerLayoutParams pass; consumePendingUpdateOperations converts anything else
        // through generateLayoutParams when it adds a holder's view.
        return params instanceof RecyclerLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children fill the cross axis and wrap along the scroll axis.
        boolean vertical = isVertical();
        return new RecyclerLayoutParams(vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RecyclerLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        RecyclerLayoutParams result = new RecyclerLayoutParams(params);
        // Margins are copied from margin-aware params, so converting a child's params keeps its
        // spacing.
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) params;
            result.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        return result;
    }

    /**
     * onInterceptTouchEvent decides which listener claims a gesture, and onTouchEvent then
     * receives the rest of it; disallow-intercept requests reach every listener.
     */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /**
     * Carries only an orientation and the back-reference set by setLayoutManager; HORIZONTAL
     * scrolls x, VERTICAL scrolls y, and any other value scrolls neither.
     */
    public abstract static class LayoutManager {
        public RecyclerView recyclerView;
        public int orientation = VERTICAL;

        public boolean canScrollHorizontally() {
            return orientation == HORIZONTAL;
        }

        public boolean canScrollVertically() {
            return orientation == VERTICAL;
        }

        /**
         * Does nothing while no RecyclerView holds this manager.
         */
        public final void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    /**
     * Turns adapter notifications into queued ops on its RecyclerView, which are applied at the
     * next measure, layout or scroll step.
     */
    public static final class AdapterObserver {
        public final RecyclerView recyclerView;

        public AdapterObserver(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public void onChanged() {
            // A full change drops the queued ops and marks every current slot changed. The batch
            // then trims or pads to the new count, so slots beyond the old size are created and
            // bound as new.
            recyclerView.pendingOps.clear();
            recyclerView.postOp(4, 0, recyclerView.holders.size(), null);
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            recyclerView.postOp(4, positionStart, itemCount, payload);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            recyclerView.postOp(2, positionStart, itemCount, null);
        }
    }

    /**
     * Eases out as (t - 1)^5 + 1, mapping 0 to 0 and 1 to 1 and rising steeply at first; t = 0.5
     * gives 0.96875.
     */
    public static final class QuinticInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            float f = t - 1.0f;
            return f * f * f * f * f + 1.0f;
        }
    }
}
