package unnamed;

import android.text.EmojiConsistency;

import java.util.Set;

/**
 * Returns the platform emoji consistency set, available from API 34.
 */
public final class Api34Compat {
    public static Set<int[]> create() {
        return EmojiConsistency.getEmojiConsistencySet();
    }
}
