/*
 * Declares an empty abstract subclass of BaseBehavior with no members of its own.
 */
package unnamed;

public abstract class BaseFontCallback extends BaseBehavior {
}
