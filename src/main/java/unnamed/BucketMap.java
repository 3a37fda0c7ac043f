/*
 * HashMap keyed by Integer with ReferenceRing values, adding no members of its own.
 */
package unnamed;

import java.util.HashMap;

public final class BucketMap extends HashMap<Integer, ReferenceRing> {
}
