/*
 * HashMap with String keys that adds no members.
 */
package unnamed;

import java.util.HashMap;

public final class NodeRegistry extends HashMap<String, Object> {
}
