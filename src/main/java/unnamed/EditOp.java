/*
 * Mutable edit record holding a kind code, start and end positions and an optional payload, with
 * value equality and a debug string.
 */
package unnamed;

public final class EditOp {

    public byte kind;
    public int start, end;
    public Object payload;

    @Override
    public final boolean equals(final Object object) {
        if (this == object) return true;
        if (!(object instanceof EditOp)) return false;
        final var e = (EditOp) object;
        // For kind 8, a step of one slot also equals the same step with start and end swapped.
        return kind != e.kind ? false : ((kind == 8 && Math.abs(end - start) == 1 && end == e.start && start == e.end) || (end == e.end && start == e.start && (payload != null ? payload.equals(e.payload) : e.payload == null)));
    }

    @Override
    public final int hashCode() {
        // The hash is built from the smaller and then the larger of start and end, and the payload
        // is left out, so swapped kind-8 steps that are equal also hash alike; for example (8, 3,
        // 4) and (8, 4, 3) both hash from 3 and then 4.
        int result = kind;
        result = 31 * result + Math.min(start, end);
        return 31 * result + Math.max(start, end);
    }

    @Override
    public final String toString() {
        // The text starts with the identity hash. Kind 1 is shown as "add", and kinds other than
        // 1, 2, 4 and 8 show "??".
        return Integer.toHexString(System.identityHashCode(this)) + "["
                + (kind == 1 ? "add" : kind == 2 ? "" : kind == 4 ? "" : kind == 8 ? "" : "??")
                + "" + start
                + "" + end
                + "" + payload
                + "]";
    }
}
