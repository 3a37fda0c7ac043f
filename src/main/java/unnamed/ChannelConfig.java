/*
 * Process-wide singleton. get throws IllegalStateException until instance is assigned. transform
 * requires load state 1 and a start..end range inside the text, then returns the text unchanged.
 */
package unnamed;

public final class ChannelConfig {
    public static volatile ChannelConfig instance;

    /**
     * Starts at 3, and transform accepts only 1.
     */
    public volatile int loadState = 3;

    public static ChannelConfig get() {
        ChannelConfig config = instance;
        if (config == null) {
            WindowInsetsApplier.throwIllegalState("EmojiCompat is not initialized.\n\nYou must initialize EmojiCompat prior to referencing the EmojiCompat instance.");
        }
        return config;
    }

    public final int getMode() {
        return loadState;
    }

    public final CharSequence transform(CharSequence text, int start, int end) {
        if (loadState != 1) {
            WindowInsetsApplier.throwIllegalState("Not initialized yet");
        }
        // Example: for a 5-char text, start 2 with end 6 fails, while start 5 with end 5 passes. A
        // null text skips the length checks.
        if (start < 0 || end < start || text != null && (start > text.length() || end > text.length())) {
            WindowInsetsApplier.throwIllegalArgument("start and end should be within the text length");
        }
        return text;
    }
}
