/*
 * Watches an ItemSource. The constructor caches the source's item count and wraps the presenter in
 * a proxy that points back to this monitor. As its last step, after every field is set, it
 * registers a SourceObserver on the source's notifier.
 */
package unnamed;

public final class SettingsMonitor {

    public int cachedValue;

    public final ItemSource drawable;

    public final PresenterProxy proxy;

    public final StateHolder stateHolder;

    public final ItemView handler;

    public SettingsMonitor(
            final ItemSource menuBuilder,
            final StateHolder stateHolder,
            final ItemPresenter menuPresenter,
            final ItemView menuView
    ) {
        super();

        final SourceObserver observer = new SourceObserver(this, (byte) 0);

        this.drawable = menuBuilder;

        this.stateHolder = stateHolder;

        // Fails fast with a NullPointerException when the presenter is null.
        menuPresenter.getClass();

        this.proxy = new PresenterProxy(menuPresenter, this);

        this.handler = menuView;

        this.cachedValue = menuBuilder.getItemCount();

        menuBuilder.notifier.registerObserver(observer);
    }
}
