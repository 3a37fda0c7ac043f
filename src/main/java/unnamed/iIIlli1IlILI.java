package unnamed;

public interface iIIlli1IlILI {
    void il11il1iIii1lIl(ActivityEvent source, LifecycleEvent event);
}
