/*
 * Pulls an int from an object chosen by kind: the width of a Size for kind 0, or a
 * PermissionEntry's grantResult for any other kind.
 */
package unnamed;

import android.util.Size;

import java.util.function.ToIntFunction;

public final class IntExtractor implements ToIntFunction {
    public final byte kind;
    public IntExtractor(byte kind) {
        this.kind = kind;
    }
    @Override
    public final int applyAsInt(Object captures) {
        switch(kind) {
            case 0: return ((Size) captures).getWidth();
            default: return ((PermissionEntry) captures).grantResult;
        }
    }
}
