/*
 * Base class whose default update ignores its input and whose finish returns an empty array.
 */
package unnamed;

public class BaseBehavior2 {
    public int size;
    public String algorithmName;

    public void update(byte[] buffer, int offset, int length) {
    }

    public byte[] finish() {
        return new byte[0];
    }
}
