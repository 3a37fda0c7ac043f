package unnamed;

public final class FontLoadResult {
    public final String variationSettings;

    public FontLoadResult(String variationSettings) {
        this.variationSettings = variationSettings;
    }
}
