/*
 * Runnable that reports a font retrieval failure to its FontCallback, passing the index given at
 * construction.
 */
package unnamed;

public final class IndexedRunnable implements Runnable {
    public final byte index;
    public final FontCallback owner;

    public IndexedRunnable(FontCallback owner, int index) {
        this.owner = owner;
        // Narrowed to a byte, so indexes above 127 wrap to negative values.
        this.index = (byte) index;
    }

    @Override
    public final void run() {
        this.owner.onFontRetrievalFailed(this.index);
    }
}
