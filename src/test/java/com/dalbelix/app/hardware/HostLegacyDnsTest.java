/*
 * Checks that HostLegacyDns hands the active network's DNS servers to NativeLayer and follows
 * later link changes. At the test's SDK level, start leaves activeInstance null. With SDK_INT
 * forced to 28 it starts, and the test then calls the instance's network callback directly and
 * reads each recorded nativeConfigure call.
 */
package com.dalbelix.app.hardware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HostLegacyDnsTest {
    @Test
    public void defaultNetworkDnsServersAreHandedToTheGuest() throws Exception {
        NativeLayer.reset();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("192.0.2.53"));
        shadowOf(connectivity).setLinkProperties(network, link);
        HostLegacyDns.start(RuntimeEnvironment.getApplication(), 4L);
        assertNull(HostLegacyDns.activeInstance);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is restored in finally so the forced level does not outlast this call, even if
        // start throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            HostLegacyDns.start(RuntimeEnvironment.getApplication(), 4L);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A recorded call holds the method name, then the network handle, the server list and a
        // flag that turns true once a private DNS server name is set.
        Object[] first = {"nativeConfigure", network.getNetworkHandle(), new String[]{"192.0.2.53"}, false};
        assertArrayEquals(first, NativeLayer.last("nativeConfigure"));

        link.addDnsServer(InetAddress.getByName("192.0.2.54"));
        link.setPrivateDnsServerName("dns.test");
        HostLegacyDns.activeInstance.networkCallback.onLinkPropertiesChanged(network, link);
        assertArrayEquals(new Object[]{"nativeConfigure", network.getNetworkHandle(),
                new String[]{"192.0.2.53", "192.0.2.54"}, true}, NativeLayer.last("nativeConfigure"));
        HostLegacyDns.activeInstance.networkCallback.onLost(network);
        // Losing the network sends handle 0, no servers and the flag off.
        assertArrayEquals(new Object[]{"nativeConfigure", 0L, new String[0], false}, NativeLayer.last("nativeConfigure"));
        HostLegacyDns.stop();
    }
}
