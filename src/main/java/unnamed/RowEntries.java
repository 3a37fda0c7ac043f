/*
 * Exposes an indexed sequence of entries, each pairing a SortableValue with a float amount.
 */
package unnamed;

public interface RowEntries {
    int getSize();

    SortableValue getVariable(int index);

    float getAmount(int index);
}
