package unnamed;

import java.util.Comparator;

public final class SolverVariableComparator implements Comparator<SortableValue> {
    public final byte kind;

    public SolverVariableComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(SortableValue first, SortableValue second) {
        return first.ordinal - second.ordinal;
    }
}
