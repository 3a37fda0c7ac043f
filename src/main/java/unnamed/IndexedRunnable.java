package unnamed;

public final class IndexedRunnable implements Runnable {
    public final byte index;
    public final FeatureFlags owner;

    public IndexedRunnable(FeatureFlags featureFlags, int i) {
        this.owner = featureFlags;
        this.index = (byte) i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.applyIndex(this.index);
    }
}
