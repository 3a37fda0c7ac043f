package unnamed;

public final class SourceObserver {
    public final SettingsMonitor monitor;
    public final byte kind;

    public SourceObserver(SettingsMonitor monitor, byte kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    public final void onChanged() {
        monitor.cachedValue = monitor.drawable.getItemCount();
    }
}
