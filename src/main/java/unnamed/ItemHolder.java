package unnamed;

public final class ItemHolder {
    public final DelayedProgressBar progressBar;

    public ItemHolder(DelayedProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
