/*
 * Base for solver rows that hold a variable, a constant and entries. updateFromValue folds a
 * constant variable into the row's constant: each entry for that variable adds computedValue times
 * its amount. It does nothing for a non-constant value or a row without entries.
 */
package unnamed;

public abstract class ClientRow {
    public SortableValue variable;
    public float constant;
    public RowEntries entries;

    public ClientRow(ChannelAdapter cache) {
    }

    public abstract void updateFrom(SolverContext context, ClientRow row, boolean delete);

    public abstract SortableValue pickEnteringVariable(boolean[] exclude);

    public abstract boolean isEmpty();

    public void updateFromValue(SolverContext context, SortableValue value, boolean delete) {
        if (!value.isConstant || entries == null) return;
        for (int i = 0; i < entries.getSize(); i++) {
            if (entries.getVariable(i) == value) constant += value.computedValue * entries.getAmount(i);
        }
    }
}
