package unnamed;

public final class Callback {
    public final byte kind;
    public final Object blockingItems;
    public final Object warningItems;

    public Callback(Object blockingItems, Object warningItems, byte kind) {
        this.kind = kind;
        this.blockingItems = blockingItems;
        this.warningItems = warningItems;
    }
}
