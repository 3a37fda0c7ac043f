/*
 * Abstract base whose constructor takes an int value and stores nothing.
 */
package unnamed;

public abstract class BaseIntTag {
    public BaseIntTag(int value) {
    }
}
