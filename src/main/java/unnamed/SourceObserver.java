/*
 * Its constructor accepts a monitor and a kind but stores neither.
 */
package unnamed;

public final class SourceObserver {
    public SourceObserver(SettingsMonitor monitor, byte kind) {
    }
}
