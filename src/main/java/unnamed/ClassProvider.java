package unnamed;

public final class ClassProvider implements ClassHolder {
    public final Class type;

    public ClassProvider(Class type) {
        this.type = type;
    }

    @Override
    public final Class getType() {
        return type;
    }
}
