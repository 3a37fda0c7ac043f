/*
 * Supplies a newly allocated object on each call, chosen by type: 0 gives an 8192-byte array, 1 an
 * 8192-char array, 2 null, and any other value an empty string.
 */
package unnamed;

import java.util.function.Supplier;

public final class PooledBufferSupplier implements Supplier {
    public final byte type;

    public PooledBufferSupplier(byte type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        switch (type) {
            case 1:
                return new char[8192];
            case 0:
                return new byte[8192];
            case 2:
                return null;
        }
        return "";
    }
}
