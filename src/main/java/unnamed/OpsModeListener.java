/*
 * On any app-op change, posts HostLocationManager.updateState to the main handler, so it runs on
 * that handler's thread rather than the callback's.
 */
package unnamed;

import android.app.AppOpsManager;

import com.dalbelix.app.hardware.location.HostLocationManager;

public final class OpsModeListener implements AppOpsManager.OnOpChangedListener {
    @Override
    public final void onOpChanged(String op, String packageName) {
        HostLocationManager.mainHandler.post(HostLocationManager::updateState);
    }
}
