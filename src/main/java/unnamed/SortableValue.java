/*
 * Holds one solver value together with the list of client rows that depend on it. Rows join
 * through addClientRow and leave through removeClientRow. When setComputedValue fixes the value,
 * or clearClientRows is called, each registered row is updated from this value and the list is
 * emptied. Instances are ordered by ordinal, and reset returns one to its initial state so it can
 * be reused.
 */
package unnamed;

import java.util.Arrays;

public final class SortableValue implements Comparable {
    public int kind;
    public int type = 0;
    public int ordinal = -1;
    public int pivotIndex = -1;
    public float computedValue;
    public boolean isConstant = false;
    public final float[] vector = new float[9];
    public final float[] tempVector = new float[9];
    /**
     * Starts with room for 16 rows and doubles when full; only the first clientCount entries are
     * live.
     */
    public ClientRow[] clientRows = new ClientRow[16];
    public int clientCount = 0;
    public int slot = 0;
    public boolean inUse;

    public SortableValue(int kind) {
        this.kind = kind;
    }

    public final void clearClientRows(SolverContext context, ClientRow sourceVar) {
        int count = this.clientCount;
        for (int i = 0; i < count; i++) {
            this.clientRows[i].updateFrom(context, sourceVar, false);
        }
        // Only the count is reset here; the array still references the old rows until reset nulls
        // them.
        this.clientCount = 0;
    }

    public final void reset() {
        this.kind = 5;
        this.type = 0;
        this.ordinal = -1;
        this.pivotIndex = -1;
        this.computedValue = 0.0F;
        this.isConstant = false;
        int count = this.clientCount;
        for (int i = 0; i < count; i++) {
            this.clientRows[i] = null;
        }
        this.clientCount = 0;
        this.slot = 0;
        this.inUse = false;
        Arrays.fill(this.tempVector, 0.0F);
    }

    public final void addClientRow(ClientRow sourceVar) {
        int count = this.clientCount;
        ClientRow[] rows = this.clientRows;
        for (int i = 0; i < count; i++) {
            // The comparison is by identity, so adding the same row twice leaves a single entry.
            if (rows[i] == sourceVar) {
                return;
            }
        }
        if (count >= rows.length) {
            rows = Arrays.copyOf(rows, rows.length * 2);
            this.clientRows = rows;
        }
        rows[count] = sourceVar;
        this.clientCount = count + 1;
    }

    public final void removeClientRow(ClientRow sourceVar) {
        int count = this.clientCount;
        ClientRow[] rows = this.clientRows;
        for (int i = 0; i < count; i++) {
            if (rows[i] == sourceVar) {
                // Shifts the later rows down one place and keeps their order; a row that is not in
                // the list leaves it unchanged.
                for (; i < count - 1; i++) {
                    rows[i] = rows[i + 1];
                }
                this.clientCount--;
                return;
            }
        }
    }

    @Override
    public final int compareTo(Object other) {
        SortableValue sourceVar = (SortableValue) other;
        // Subtracting ordinals sorts in ascending order: ordinals 3 and 7 give -4, which places 3
        // first.
        return this.ordinal - sourceVar.ordinal;
    }

    public final void setComputedValue(SolverContext context, float value) {
        this.computedValue = value;
        this.isConstant = true;
        int count = this.clientCount;
        // The value is now fixed, so any pivot position is dropped before the rows are updated
        // from it.
        this.pivotIndex = -1;
        for (int i = 0; i < count; i++) {
            this.clientRows[i].updateFromValue(context, this, false);
        }
        this.clientCount = 0;
    }

    @Override
    public final String toString() {
        return "" + this.ordinal;
    }
}
