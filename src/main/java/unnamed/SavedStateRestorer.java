/*
 * Registers a result launcher with the host activity as soon as it is built, wiring in a
 * FileCopyTask that holds this object, the activity and the completion Runnable.
 */
package unnamed;

public final class SavedStateRestorer {
    public final HostActivity activity;
    public final Runnable onResult;
    public boolean requesting;
    public final PermissionHost launcher;

    public SavedStateRestorer(HostActivity activity, Runnable onResult) {
        this.activity = activity;
        this.onResult = onResult;
        this.launcher = activity.registerForResult(new FileCopyTask(this, activity, onResult), new ByteTagHolder((byte) 4));
    }
}
