/*
 * Declares an abstract subclass of BaseBehavior that adds no members.
 */
package unnamed;

public abstract class BaseBehavior3 extends BaseBehavior {}
