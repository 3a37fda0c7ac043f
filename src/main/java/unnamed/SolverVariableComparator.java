/*
 * Orders SortableValue items by ascending ordinal; the constructor's kind argument is ignored.
 */
package unnamed;

import java.util.Comparator;

public final class SolverVariableComparator implements Comparator<SortableValue> {
    public SolverVariableComparator(byte kind) {
    }

    @Override
    public final int compare(SortableValue first, SortableValue second) {
        return first.ordinal - second.ordinal;
    }
}
