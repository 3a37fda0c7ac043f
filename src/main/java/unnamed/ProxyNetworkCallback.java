/*
 * Keeps the proxy writer's per-network table in step with connectivity changes. A link change
 * stores that network's description, or removes the entry if no description can be built, and a
 * lost network drops its entry. Both callbacks edit the table under its own monitor and then ask
 * the writer to schedule an update.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.util.Log;

import com.dalbelix.app.hardware.ProxyConfigWriter;

import org.json.JSONException;

public final class ProxyNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ProxyConfigWriter writer;

    public ProxyNetworkCallback(ProxyConfigWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties properties) {
        String description;
        try {
            description = NetworkAddressReader.describeLink(properties);
        } catch (JSONException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            description = null;
        }
        NetworkAddressReader values = writer.pendingValues;
        synchronized (values) {
            if (description == null) {
                values.entries.remove(network);
            } else {
                values.entries.put(network, description);
            }
        }
        writer.scheduleUpdate();
    }

    @Override
    public final void onLost(Network network) {
        NetworkAddressReader values = writer.pendingValues;
        synchronized (values) {
            values.entries.remove(network);
        }
        writer.scheduleUpdate();
    }
}
