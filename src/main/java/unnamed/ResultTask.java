/*
 * Declares a callback that receives a computed result as a plain Object.
 */
package unnamed;

public interface ResultTask {
    void accept(Object result);
}
