/*
 * Abstract base whose constructor takes an int kind and keeps nothing.
 */
package unnamed;

public abstract class BaseRandom {
    public BaseRandom(int kind) {
    }
}
