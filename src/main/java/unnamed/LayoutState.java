/*
 * Mutable per-pass layout flags and counters, with a bitmask state check and a target-count
 * helper.
 */
package unnamed;

public final class LayoutState {
    public byte layoutState;
    public long frameTimeNanos;
    public int itemCount;
    public boolean structureChanged;
    public int previousItemCount;
    public boolean inPreLayout;
    public boolean runSimpleAnimations;
    public boolean runPredictiveAnimations;
    public boolean measuring;
    public int removedInvisibleCount;
    public boolean needsAnchor;
    public int anchorPosition;
    public int scrollOffset;

    /**
     * layoutState is treated as a bit set, and the check passes if it shares any bit with state:
     * 0b010 against mask 0b011 passes, but against 0b100 it throws.
     */
    public final void assertLayoutState(final int state) {
        if ((layoutState & state) == 0) {
            throw new IllegalStateException("Layout state should be one of "
                    + Integer.toBinaryString(state) + " but it is "
                    + Integer.toBinaryString(layoutState));
        }
    }

    public final int getTargetItemCount() {
        // In pre-layout, items removed while invisible are taken out of the previous count: 10
        // previous and 3 removed gives 7.
        return inPreLayout ? previousItemCount - removedInvisibleCount : itemCount;
    }

    @Override
    public final String toString() {
        // Target position and data are always printed as -1 and null.
        return "State{mTargetPosition=" + -1 + ", mData=" + null + ", mItemCount=" + itemCount + ", mIsMeasuring=" + measuring + ", mPreviousLayoutItemCount=" + previousItemCount + ", mDeletedInvisibleItemCountSincePreviousLayout=" + removedInvisibleCount + ", mStructureChanged=" + structureChanged + ", mInPreLayout=" + inPreLayout + ", mRunSimpleAnimations=" + runSimpleAnimations + ", mRunPredictiveAnimations=" + runPredictiveAnimations + '}';
    }
}
