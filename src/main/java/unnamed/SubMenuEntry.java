package unnamed;

public final class SubMenuEntry {
    public final MenuBuilder dispatcher;

    public SubMenuEntry(MenuBuilder dispatcher) {
        this.dispatcher = dispatcher;
    }
}
