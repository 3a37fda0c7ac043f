/*
 * Immutable holder for a single url string.
 */
package unnamed;

public final class KeyHolder {
    public final String url;

    public KeyHolder(String url) {
        this.url = url;
    }
}
