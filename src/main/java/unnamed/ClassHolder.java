package unnamed;

public interface ClassHolder {
    Class getType();
}
