/*
 * Declares an empty final subclass of InputSourceBase that adds no members.
 */
package unnamed;

public final class LinkedQueue extends InputSourceBase {
}
