/*
 * Has a constructor that takes an int result and discards it; no state is kept.
 */
package unnamed;

public final class ResultHolder {
    public ResultHolder(int result) {
    }
}
