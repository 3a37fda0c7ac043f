package unnamed;

public final class PresenterProxy {
    public final ItemPresenter presenter;
    public final SettingsMonitor monitor;

    public PresenterProxy(ItemPresenter presenter, SettingsMonitor monitor) {
        this.presenter = presenter;
        this.monitor = monitor;
    }
}
