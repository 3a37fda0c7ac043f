/*
 * Abstract source of byte arrays: allocate returns a buffer of the requested size and release
 * hands one back.
 */
package unnamed;

public abstract class BufferProvider {
    public abstract byte[] allocate(int size);

    public abstract void release(byte[] buffer);
}
