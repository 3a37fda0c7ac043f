/*
 * Mutable start, top, end and bottom padding values; the copy constructor duplicates all four.
 */
package unnamed;

public final class PaddingHolder {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public PaddingHolder() {
    }

    public PaddingHolder(PaddingHolder other) {
        this.start = other.start;
        this.top = other.top;
        this.end = other.end;
        this.bottom = other.bottom;
    }
}
