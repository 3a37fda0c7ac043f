package unnamed;

public abstract class DialogLauncher {
    public final HostActivity host;
    public boolean stateSaved;
    public boolean showPending;

    public DialogLauncher(HostActivity host) {
        this.host = host;
    }

    public abstract void show();
}
