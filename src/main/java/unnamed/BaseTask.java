package unnamed;

public abstract class BaseTask {
    public final Object first;
    public final Object second;

    public BaseTask(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
