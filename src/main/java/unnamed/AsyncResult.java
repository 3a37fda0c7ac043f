package unnamed;

/**
 * Immutable snapshot of a settings record with running and failed flags and a timestamp.
 */
public final class AsyncResult {
    public final SettingsRecord record;
    public final boolean running;
    public final boolean failed;
    public final long timestamp;

    public AsyncResult(SettingsRecord record, boolean running, boolean failed, long timestamp) {
        this.record = record;
        this.running = running;
        this.failed = failed;
        this.timestamp = timestamp;
    }
}
