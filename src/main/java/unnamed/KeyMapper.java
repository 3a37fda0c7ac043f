package unnamed;

public final class KeyMapper {
    public final BufferReader reader;
    public final int[] codepoints;

    public KeyMapper(BufferReader reader, int[] codepoints) {
        this.reader = reader;
        this.codepoints = codepoints;
    }

    public final int map(int index) {
        return this.codepoints[index];
    }

    public final BufferReader getReader() {
        return this.reader;
    }
}
