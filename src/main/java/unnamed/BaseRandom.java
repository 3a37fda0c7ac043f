package unnamed;

public abstract class BaseRandom {
    public final int kind;

    public BaseRandom(int kind) {
        this.kind = kind;
    }
}
