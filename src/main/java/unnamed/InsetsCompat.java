/*
 * Immutable four-sided inset value that converts from and to android.graphics.Insets and can take
 * an element-wise maximum. Factory methods go through of(), which returns the shared ZERO instance
 * when all sides are zero. equals and hashCode compare all four sides, so value comparison works
 * regardless of that sharing.
 */
package unnamed;

import android.graphics.Insets;

public final class InsetsCompat {
    public static final InsetsCompat ZERO = new InsetsCompat(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsCompat fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Each side is maximised on its own; for example, (10,0,0,5) and (0,20,0,3) give (10,20,0,5).
     */
    public static InsetsCompat max(InsetsCompat a, InsetsCompat b) {
        return of(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    /**
     * The constructor is public, so an all-zero instance can still differ in identity from ZERO;
     * compare instances with equals.
     */
    public static InsetsCompat of(int left, int top, int right, int bottom) {
        return (left == 0 && top == 0 && right == 0 && bottom == 0) ? ZERO : new InsetsCompat(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class otherClass = obj.getClass();
            // An exact class match is used instead of instanceof; because the class is final, the
            // two give the same result.
            if (InsetsCompat.class == otherClass) {
                InsetsCompat other = (InsetsCompat) obj;
                if (this.bottom != other.bottom) {
                    return false;
                }
                if (this.left != other.left) {
                    return false;
                }
                if (this.right != other.right) {
                    return false;
                }
                return this.top == other.top;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the sides in left, top, right, bottom order with multiplier 31; for example,
        // (1,0,0,0) hashes to 29791.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    /**
     * The conversion passes the sides in the same order as the constructor.
     */
    public final Insets toInsets() {
        return PopupPositionHelper.toInsets(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Insets{left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append('}');
        return sb.toString();
    }
}
