/*
 * Provides one shared default AbstractRandomSource instance through DEFAULT.
 */
package unnamed;

public final class RandomHolder extends AbstractRandomSource {
    public static final AbstractRandomSource DEFAULT = new RandomHolder();
}
