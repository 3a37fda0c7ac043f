/*
 * Holds a circular output buffer for LZ back-references. copyFromWindow copies length bytes from
 * earlier output to windowPos, stopping at windowEnd. Any part that does not fit is left in
 * remainingLen.
 */
package unnamed;

 /** LZ 滑动窗口：跟踪当前解压缓冲区索引和剩余字节 */
public final class LzWindow {
    public final int bufferSize;
    public final byte[] buffer;
    public int pos = 0;
    /**
     * Current write index into the buffer.
     */
    public int windowPos = 0;
    /**
     * Highest write index reached so far. Only back-references with a distance below it are
     * accepted.
     */
    public int windowFull = 0;
    public int windowEnd = 0;
    public int remainingLen = 0;
    public int distance = 0;

    public LzWindow(int size, BufferProvider pool) {
        this.bufferSize = size;
        this.buffer = pool.allocate(size);
        // 末字节清零
        this.buffer[this.bufferSize - 1] = 0;
    }

    /**
     * 基于给定的 [偏移, 长度] 从已解压窗口复制数据。
     */
    public final void copyFromWindow(int distance, int length) throws DataFormatException {
        // A negative distance, or one at or beyond windowFull, throws DataFormatException before
        // anything is copied.
        if (distance >= 0 && distance < this.windowFull) {
            // The copy stops at windowEnd. For example, with 3 bytes of room and length 7, it
            // copies 3 bytes and sets remainingLen to 4.
            int min = Math.min(this.windowEnd - this.windowPos, length);
            this.remainingLen = length - min;
            this.distance = distance;
            // The source is one byte further back than distance, so distance 0 repeats the
            // previous byte.
            int windowPos = (this.windowPos - this.distance) - 1;
            byte[] buffer = this.buffer;
            // A negative source wraps to the buffer's end. The bytes up to the end are copied
            // first, then copying continues from index 0.
            if (windowPos < 0) {
                int bufferSize = this.bufferSize;
                int source = windowPos + bufferSize;
                int chunk = Math.min(bufferSize - source, min);
                System.arraycopy(buffer, source, buffer, this.windowPos, chunk);
                this.windowPos += chunk;
                min -= chunk;
                if (min == 0) {
                    return;
                } else {
                    windowPos = 0;
                }
            }
            while (true) {
                // The source start stays fixed while each chunk may reach bytes written by the
                // previous chunk, which repeats short patterns. Example: windowPos 10, distance 2,
                // length 7. Chunk 1 copies 3 bytes from 7 to 10. Chunk 2 copies min(4, 17 − 7 − 4
                // + 4 = 6) = 4 bytes from 7 to 13, giving a repeating 3-byte pattern.
                int chunk = Math.min(min, this.windowPos - windowPos);
                System.arraycopy(buffer, windowPos, buffer, this.windowPos, chunk);
                this.windowPos += chunk;
                min -= chunk;
                if (min <= 0) {
                    if (this.windowFull < this.windowPos) {
                        this.windowFull = this.windowPos;
                        return;
                    }
                    return;
                }
            }
        } else {
            throw new DataFormatException();
        }
    }
}
