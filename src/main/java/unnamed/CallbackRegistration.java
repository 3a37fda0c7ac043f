/*
 * Pairs a permission result callback with the ColorResolver contract that builds the request
 * intent and parses the result.
 */
package unnamed;

public final class CallbackRegistration {
    public final PermissionResultCallback callback;
    public final ColorResolver contract;

    public CallbackRegistration(PermissionResultCallback callback, ColorResolver contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
