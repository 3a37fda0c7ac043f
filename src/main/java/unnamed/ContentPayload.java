package unnamed;

public final class ContentPayload {
    public final ContentInfoSource source;

    public ContentPayload(ContentInfoSource source) {
        this.source = source;
    }

    @Override
    public final String toString() {
        return "ContentInfoCompat{" + source + "}";
    }
}
