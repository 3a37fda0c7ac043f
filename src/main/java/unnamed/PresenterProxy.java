/*
 * Constructed from a presenter and a settings monitor, and keeps no state.
 */
package unnamed;

public final class PresenterProxy {
    public PresenterProxy(ItemPresenter presenter, SettingsMonitor monitor) {
    }
}
