package androidx.lifecycle;

public final class LlIIlIliLlL1IiL extends LiveData {
    public LlIIlIliLlL1IiL() {
        super();
    }

    public LlIIlIliLlL1IiL(Object value) {
        super(value);
    }
}
