package unnamed;

public final class EmojiSupport {
    public static volatile EmojiSupport instance;
    public final Runnable loader;
    public int loadState = 3;

    public EmojiSupport(Runnable loader) {
        this.loader = loader;
    }

    public static EmojiSupport getInitializer() {
        return instance;
    }

    public final void releaseAll() {
        synchronized (this) {
            if (loadState == 0 || loadState == 1) {
                return;
            }
            loadState = 0;
        }
        loader.run();
    }
}
