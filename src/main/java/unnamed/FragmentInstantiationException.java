/*
 * Unchecked exception that carries a message together with the underlying cause it wraps.
 */
package unnamed;

public final class FragmentInstantiationException extends RuntimeException {
    public FragmentInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
