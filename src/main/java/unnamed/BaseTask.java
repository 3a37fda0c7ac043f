/*
 * Abstract base whose constructor accepts two objects and keeps neither of them.
 */
package unnamed;

public abstract class BaseTask {
    public BaseTask(Object first, Object second) {
    }
}
