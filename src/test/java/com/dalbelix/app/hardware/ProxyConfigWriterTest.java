/*
 * Drives ProxyConfigWriter's network callback with hand-built link properties and checks the value
 * queued per network. The writer gets a temporary directory and an executor that runs tasks
 * inline. It is installed as the static instance so that stop in tearDown releases it, and its
 * registration flag is set by hand.
 */
package com.dalbelix.app.hardware;

import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;

import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyConfigWriterTest {
    @After
    public void tearDown() {
        ProxyConfigWriter.stop();
    }

    @Test
    public void wifiLinkIsDescribedAndWrittenAsFarAsTheHiddenFileNameLets() throws Exception {
        ProxyConfigWriter writer = new ProxyConfigWriter(RuntimeEnvironment.getApplication(),
                Files.createTempDirectory("runtime").toFile(), Runnable::run, 5L);
        ProxyConfigWriter.instance = writer;
        writer.networkCallbackRegistered = true;
        Network wifi = writer.context.getSystemService(ConnectivityManager.class).getActiveNetwork();
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.10"), 24));
        link.addRoute(new RouteInfo((IpPrefix) null, InetAddress.getByName("192.0.2.1"), "wlan0"));
        for (int i = 51; i < 54; i++) link.addDnsServer(InetAddress.getByName("192.0.2." + i));
        writer.networkCallback.onLinkPropertiesChanged(wifi, link);
        // Of the three servers added, only the first two appear in the pending value, and nothing
        // has been written yet.
        assertEquals("{\"\":[\"192.0.2.51\",\"192.0.2.52\"]}", writer.pendingValues.entries.get(wifi));
        assertNull(writer.lastWrittenValue);

        LinkProperties noIpv4 = new LinkProperties();
        noIpv4.setInterfaceName("wlan0");
        // A link without an IPv4 address drops the network's pending entry.
        writer.networkCallback.onLinkPropertiesChanged(wifi, noIpv4);
        assertTrue(writer.pendingValues.entries.isEmpty());
    }
}
