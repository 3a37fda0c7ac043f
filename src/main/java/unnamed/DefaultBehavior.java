/*
 * An empty concrete subclass of BaseBehavior2 that adds no members.
 */
package unnamed;

public final class DefaultBehavior extends BaseBehavior2 {
}
