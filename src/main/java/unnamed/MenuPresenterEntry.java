package unnamed;

public final class MenuPresenterEntry {
    public final ToolbarHost presenter;

    public MenuPresenterEntry(ToolbarHost presenter) {
        this.presenter = presenter;
    }
}
