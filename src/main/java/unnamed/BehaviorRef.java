package unnamed;

public final class BehaviorRef {
    public final Object behavior;

    public BehaviorRef(Object behavior) {
        this.behavior = behavior;
    }
}
