package unnamed;

public abstract class BaseIntTag {
    public final int value;

    public BaseIntTag(int value) {
        this.value = value;
    }
}
