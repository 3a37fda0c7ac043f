/*
 * Holds the state of a walk through a CodeTrieNode trie while a code point sequence is matched;
 * reset moves the cursor back to the root.
 */
package unnamed;

public final class EmojiSequenceMatcher {
    static final byte NOT_CHECKING = 1;

    public final CodeTrieNode root;
    public CodeTrieNode matchedNode;
    public CodeTrieNode cursor;
    public byte state = NOT_CHECKING;
    public int index;
    public int codePoint;

    public EmojiSequenceMatcher(CodeTrieNode root) {
        this.root = root;
        cursor = root;
    }

    public final void reset() {
        state = NOT_CHECKING;
        cursor = root;
        index = 0;
    }

    /**
     * Returns true when the offset read at position 6 of the cursor node's data is nonzero and the
     * byte at that offset is nonzero. It also returns true when the last code point is 65039
     * (U+FE0F).
     */
    public final boolean hasEmojiPresentation() {
        BufferReader buffer = cursor.key.getReader();
        int offset = buffer.readShort(3 << 1);
        if (offset != 0 && buffer.bb.get(offset + buffer.bbPos) != 0) {
            return true;
        }
        return codePoint == 65039;
    }
}
