/*
 * On every app-op change, posts a kind 1 CameraTask for the manager to a main-looper handler,
 * moving the work off the thread that delivered the callback.
 */
package unnamed;

import android.app.AppOpsManager;
import android.os.Handler;
import android.os.Looper;

import com.dalbelix.app.hardware.camera.HostCameraManager;

public final class OpsModeWatcher implements AppOpsManager.OnOpChangedListener {
    public final HostCameraManager manager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OpsModeWatcher(HostCameraManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onOpChanged(String op, String packageName) {
        mainHandler.post(new CameraTask(manager, (byte) 1));
    }
}
