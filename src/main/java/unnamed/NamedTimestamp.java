package unnamed;

public final class NamedTimestamp {
    public final String name;
    public final long timestamp;
    public final int priority;

    public NamedTimestamp(String name, long timestamp, int priority) {
        this.name = name;
        this.timestamp = timestamp;
        this.priority = priority;
    }
}
