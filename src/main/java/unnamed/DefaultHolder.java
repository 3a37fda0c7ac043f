/*
 * Holds one shared SoftByteArrayPool, created at class initialization, for code that needs a
 * default pool.
 */
package unnamed;

public abstract class DefaultHolder {
    public static final SoftByteArrayPool DEFAULT = new SoftByteArrayPool();
}
