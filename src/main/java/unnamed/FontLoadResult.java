/*
 * Empty holder; its constructor ignores the variation settings it receives.
 */
package unnamed;

public final class FontLoadResult {
    public FontLoadResult(String variationSettings) {
    }
}
