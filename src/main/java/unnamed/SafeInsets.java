/*
 * Immutable left, top, right and bottom inset values as ints.
 */
package unnamed;

public final class SafeInsets {
    public static final SafeInsets NONE = new SafeInsets(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public SafeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * All-zero inputs return the shared NONE instead of a new object, so zero insets never
     * allocate.
     */
    public static SafeInsets of(int left, int top, int right, int bottom) {
        return left == 0 && top == 0 && right == 0 && bottom == 0 ? NONE : new SafeInsets(left, top, right, bottom);
    }
}
