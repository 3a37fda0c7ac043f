/*
 * Declares a type that can supply an iterator over its items.
 */
package unnamed;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
