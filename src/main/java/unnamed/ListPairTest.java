/*
 * Predicate over two raw ArrayLists that returns a boolean verdict.
 */
package unnamed;

import java.util.ArrayList;

public interface ListPairTest {
    boolean test(ArrayList list, ArrayList invocationsSinceLastCheck);
}
