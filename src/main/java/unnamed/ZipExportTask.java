/*
 * Handles a permission result for one of two kinds of owner, chosen by kind, and then runs the
 * supplied callback.
 */
package unnamed;

import com.dalbelix.app.hardware.location.HostLocationManager;

public final class ZipExportTask implements PermissionResultCallback {
    public final byte kind;
    public final Object owner;
    public final Runnable onResult;

    public ZipExportTask(Object owner, Runnable onResult, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.onResult = onResult;
    }

    @Override
    public final void onResult(Object result) {
        // Kind 2 expects a PermissionRequester: its requested flag is cleared and the host
        // location state is updated. Any other kind expects a SpaceServiceController, whose
        // auto-start is turned off before its service is started if needed. A mismatched owner
        // fails the cast.
        if (this.kind == 2) {
            ((PermissionRequester) this.owner).requested = false;
            HostLocationManager.updateState();
        } else {
            SpaceServiceController controller = (SpaceServiceController) this.owner;
            controller.autoStartEnabled = false;
            controller.startServiceIfNeeded();
        }
        // Runs after either branch, so the callback sees the owner's updated state.
        this.onResult.run();
    }
}
