/*
 * Single-method callback through which a ResultHolder is handed to the implementer.
 */
package unnamed;

public interface TypefaceResultCallback {
    void onResult(ResultHolder result);
}
