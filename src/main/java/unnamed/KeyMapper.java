/*
 * Holds a BufferReader and a codepoint table that map reads by index.
 */
package unnamed;

public final class KeyMapper {
    public BufferReader reader;
    public int[] codepoints;

    public final int map(int index) {
        return this.codepoints[index];
    }

    public final BufferReader getReader() {
        return this.reader;
    }
}
