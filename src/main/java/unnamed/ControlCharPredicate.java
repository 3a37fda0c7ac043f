/*
 * Tests whether a code point is an ISO control character, that is U+0000–U+001F or U+007F–U+009F.
 */
package unnamed;

import java.util.function.IntPredicate;

public final class ControlCharPredicate implements IntPredicate {
    public ControlCharPredicate() {
    }

    @Override
    public final boolean test(int value) {
        return Character.isISOControl(value);
    }
}
