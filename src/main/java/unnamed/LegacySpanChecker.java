package unnamed;

public final class LegacySpanChecker {
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
