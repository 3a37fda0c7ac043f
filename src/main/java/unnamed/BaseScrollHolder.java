/*
 * Abstract subclass of ScrollHolderBase that adds no members of its own.
 */
package unnamed;

public abstract class BaseScrollHolder extends ScrollHolderBase {
}
