package unnamed;

public final class IndexedRunnable implements Runnable {
    public final byte index;
    public final FontCallback owner;

    public IndexedRunnable(FontCallback fontCallback, int i) {
        this.owner = fontCallback;
        this.index = (byte) i;
    }

    @Override
    public final void run() {
        this.owner.onFontRetrievalFailed(this.index);
    }
}
