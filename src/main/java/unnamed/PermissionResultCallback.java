/*
 * Receives a single result object when a request completes.
 */
package unnamed;

public interface PermissionResultCallback {
    void onResult(Object result);
}
