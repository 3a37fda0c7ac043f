/*
 * Callback that receives a changed value as an Object.
 */
package unnamed;

public interface ObserverCallback {
    void onChanged(Object value);
}
