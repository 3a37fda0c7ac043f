/*
 * Creates arrays of the requested length according to kind: 0 gives int[size][] with null rows,
 * and any other value gives a String[size] of nulls.
 */
package unnamed;

import java.util.function.IntFunction;

public final class IntArrayFactory implements IntFunction {
    public final byte kind;

    public IntArrayFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(int size) {
        switch (kind) {
            case 0:
                return new int[size][];
            default:
                return new String[size];
        }
    }
}
