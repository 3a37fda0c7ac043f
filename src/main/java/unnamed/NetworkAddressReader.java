/*
 * Finds the first Wi-Fi network that is not also a VPN and has a usable IPv4 address. It
 * serializes that network's interface name, IPv4 address, prefix length, default IPv4 gateway and
 * up to two IPv4 DNS servers as a JSON object. describeActiveNetwork walks the networks from
 * ConnectivityManager and hands each one's link properties to describeLink. It stops at the first
 * non-null result and otherwise falls back to a fixed decoded string. The entries map and its
 * constructor are not used on this path.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkAddressReader {

    public final LinkedHashMap entries;

    /**
     * Any kind other than 1 gives an insertion-ordered map.
     */
    public NetworkAddressReader(byte kind) {
        switch (kind) {
            case 1:
                // access-ordered map
                entries = new LinkedHashMap<>(0, 0.75F, true);
                return;
            default:
                entries = new LinkedHashMap<>();
                return;
        }
    }

    public static String describeActiveNetwork(ConnectivityManager manager) throws JSONException {
        try {
            // Networks are tried in the order returned; those without capabilities, without Wi-Fi
            // transport, or also carrying VPN transport are skipped.
            Network[] candidates = manager.getAllNetworks();
            for (Network network : candidates) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null
                        || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    continue;
                }
                LinkProperties properties = manager.getLinkProperties(network);
                String description = describeLink(properties);
                if (description != null) {
                    return description;
                }
            }
        } catch (RuntimeException exception) {
            // A RuntimeException stops the search and falls through to the fallback, while a
            // JSONException is not caught and reaches the caller.
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
        }
        return StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Returns null when there are no properties, no interface name, or no IPv4 address that is not
     * wildcard, loopback or multicast; the first matching address is used.
     */
    public static String describeLink(LinkProperties properties) throws JSONException {
        if (properties == null || properties.getInterfaceName() == null) {
            return null;
        }
        LinkAddress ipv4 = null;
        for (LinkAddress address : properties.getLinkAddresses()) {
            InetAddress value = address.getAddress();
            if (value instanceof Inet4Address
                    && !value.isAnyLocalAddress()
                    && !value.isLoopbackAddress()
                    && !value.isMulticastAddress()) {
                ipv4 = address;
                break;
            }
        }
        if (ipv4 == null) {
            return null;
        }
        // Stays empty when no default route has an IPv4 gateway other than the wildcard address.
        String gateway = "";
        for (RouteInfo route : properties.getRoutes()) {
            InetAddress value = route.getGateway();
            if (route.isDefaultRoute()
                    && value instanceof Inet4Address
                    && !value.isAnyLocalAddress()) {
                gateway = value.getHostAddress();
                break;
            }
        }
        JSONArray dnsServers = new JSONArray();
        for (InetAddress value : properties.getDnsServers()) {
            // Non-IPv4 servers are skipped and only the first two IPv4 ones are kept; for example,
            // servers [v6, A, B, C] yield [A, B].
            if (value instanceof Inet4Address && dnsServers.length() < 2) {
                dnsServers.put(value.getHostAddress());
            }
        }

        StringBuilder builder = new StringBuilder().append(new JSONObject()
                .put(StringDecoder.decode(new byte[]{}, ""), properties.getInterfaceName())
                .put(StringDecoder.decode(new byte[]{}, ""), ipv4.getAddress().getHostAddress())
                .put(StringDecoder.decode(new byte[]{}, ""), ipv4.getPrefixLength())
                .put(StringDecoder.decode(new byte[]{}, ""), gateway)
                .put(StringDecoder.decode(new byte[]{}, ""), dnsServers)
                .toString());
        // The JSON text goes into the builder, which is passed to ByteStrings.appendDecoded, and
        // that call's result is returned.
        return ByteStrings.appendDecoded(new byte[]{50}, "", builder);
    }
}
