/*
 * Broadcast receiver whose kind byte picks both the handler and the type owner is cast to. Kind 1
 * runs a CameraTask for a HostCameraManager on the receiving thread. Kind 2 asks a
 * ProxyConfigWriter to schedule an update. Any other kind calls onWindowFocus on a DialogOwner. An
 * owner of the wrong type throws ClassCastException.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbelix.app.hardware.ProxyConfigWriter;
import com.dalbelix.app.hardware.camera.HostCameraManager;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public final Object owner;
    public final byte kind;

    public ConnectivityReceiver(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                new CameraTask((HostCameraManager) owner, (byte) 1).run();
                return;
            case 2:
                ((ProxyConfigWriter) owner).scheduleUpdate();
                return;
            default:
                ((DialogOwner) owner).onWindowFocus();
        }
    }
}
