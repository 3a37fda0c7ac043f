/*
 * Abstract base for showing a dialog through a host activity, with two state flags for subclasses
 * to manage.
 */
package unnamed;

public abstract class DialogLauncher {
    public HostActivity host;
    public boolean stateSaved;
    public boolean showPending;

    public abstract void show();
}
