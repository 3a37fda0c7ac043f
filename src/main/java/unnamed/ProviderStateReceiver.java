/*
 * Reacts to any broadcast it receives by asking the host location manager to update its state; the
 * intent's action and extras are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbelix.app.hardware.location.HostLocationManager;

public final class ProviderStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        HostLocationManager.updateState();
    }
}
