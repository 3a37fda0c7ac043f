/*
 * Tests objects against a stored value, with the rule chosen by tag: tag 0 compares map entries
 * with a HashMap, and any other tag does a case-insensitive string match.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class MatchPredicate implements Predicate {

    public final byte tag;

    public final Serializable match;

    public MatchPredicate(
            final Serializable match,
            final byte tag
    ) {
        super();

        this.tag = tag;

        this.match = match;
    }

    @Override
    public final boolean test(final Object o) {
        switch (this.tag) {
            case 0:
                var map = (HashMap) this.match;
                var entry = (Map.Entry) o;
                // True when the entry's value differs from the map's value for its key, and also
                // when the key is absent: entry ("a","x") gives true against {"a":"y"} or {}, and
                // false against {"a":"x"}.
                return !((String) entry.getValue()).equals(
                        map.get(entry.getKey())
                );

            default:
                return ((String) this.match).equalsIgnoreCase(
                        (String) o
                );
        }
    }
}
