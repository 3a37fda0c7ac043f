/*
 * Declares a value-producing job whose run may throw any checked exception.
 */
package unnamed;

public interface ResultConsumer {
    Object run() throws Exception;
}
