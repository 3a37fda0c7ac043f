/*
 * readShort reads a 16-bit value at vtableStart plus the offset, or returns 0 when the offset is
 * not below vtableSize.
 */
package unnamed;

import java.nio.ByteBuffer;

public class BufferReader {
    public ByteBuffer bb;
    public int bbPos;
    public int vtableStart;
    public int vtableSize;

    public final int readShort(int vtableOffset) {
        return vtableOffset < vtableSize ? bb.getShort(vtableStart + vtableOffset) : 0;
    }
}
