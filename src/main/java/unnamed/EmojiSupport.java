/*
 * Exposes a single volatile static instance through getInitializer; releaseAll is empty.
 */
package unnamed;

public final class EmojiSupport {
    public static volatile EmojiSupport instance;

    public static EmojiSupport getInitializer() {
        return instance;
    }

    public final void releaseAll() {
    }
}
