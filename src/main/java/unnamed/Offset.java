package unnamed;

public final class Offset {
    public float offsetX;
    public float offsetY;

    public Offset() {
    }

    // Same as the no-argument constructor.
    public Offset(int unused) {
    }
}
