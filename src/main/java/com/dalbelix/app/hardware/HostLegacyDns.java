/*
 * Sends the default network's handle, DNS server list and private DNS flag to native code through
 * nativeConfigure, on devices below Android 10 only. start replaces any earlier instance,
 * registers DnsNetworkCallback and pushes the current active network right away. After that, the
 * callback reports changes through updateLinkProperties. stop unregisters the callback and resets
 * native config to handle 0, no servers and private DNS off. activeInstance, network and
 * callbackRegistered are shared with the callback and are touched only under the class lock.
 */
package com.dalbelix.app.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import unnamed.AudioErrorLogger;
import unnamed.CodecSortKey;
import unnamed.IntArrayFactory;
import unnamed.StringDecoder;

final class HostLegacyDns {
    /**
     * Only the instance stored here reacts to callbacks. Callbacks belonging to a replaced
     * instance compare against it and return.
     */
    public static HostLegacyDns activeInstance;

    public final ConnectivityManager connectivityManager;

    public final DnsNetworkCallback networkCallback = new DnsNetworkCallback(this);

    public final long configHandle;

    public Network network;

    /**
     * Set only after registration succeeds, so stop unregisters only what was actually registered.
     */
    public boolean callbackRegistered;

    public HostLegacyDns(Context context, long handle) {
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.configHandle = handle;
    }

    public static synchronized void start(Context context, long handle) {
        // From API 29 on this returns at once and leaves any earlier instance and the native
        // config untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        stop();
        HostLegacyDns instance;
        try {
            instance = new HostLegacyDns(context, handle);
        } catch (RuntimeException runtimeException) {
            AudioErrorLogger.log(
                    handle,
                    StringDecoder.decode(new byte[]{}, ""),
                    runtimeException);
            return;
        }

        // Assigned before registration because callbacks act only when their owner equals
        // activeInstance.
        activeInstance = instance;
        try {
            if (instance.connectivityManager != null) {
                instance.connectivityManager.registerDefaultNetworkCallback(instance.networkCallback);
                instance.callbackRegistered = true;
            }
        } catch (RuntimeException runtimeException) {
            AudioErrorLogger.log(
                    handle,
                    StringDecoder.decode(new byte[]{}, ""),
                    runtimeException);
        }
        // Pushes the current state now instead of waiting for the first callback. A null manager
        // or no active network yields handle 0 and an empty server list.
        try {
            Network activeNetwork =
                    instance.connectivityManager == null
                            ? null
                            : instance.connectivityManager.getActiveNetwork();
            instance.network = activeNetwork;
            instance.updateLinkProperties(
                    activeNetwork == null
                            ? null
                            : instance.connectivityManager.getLinkProperties(activeNetwork));
        } catch (RuntimeException runtimeException) {
            // A failure here leaves native config cleared rather than half-applied.
            nativeConfigure(0L, new String[0], false);
            AudioErrorLogger.log(
                    handle,
                    StringDecoder.decode(new byte[]{}, ""),
                    runtimeException);
        }
    }

    public static synchronized void stop() {
        HostLegacyDns previous = activeInstance;
        // Cleared first, so any callback still queued for the old instance finds a mismatch and
        // does nothing.
        activeInstance = null;
        if (previous == null) {
            return;
        }
        try {
            if (previous.callbackRegistered) {
                previous.connectivityManager.unregisterNetworkCallback(previous.networkCallback);
            }
        } catch (RuntimeException runtimeException) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    runtimeException);
        } finally {
            // Runs even if unregistering throws, so whenever a previous instance existed, its flag
            // is reset and native config is cleared.
            previous.callbackRegistered = false;
            nativeConfigure(0L, new String[0], false);
        }
    }

    /**
     * Builds the server array from the given properties, or an empty array for null, and sends it
     * with the current network's handle (0 when network is null) and the private DNS flag. Every
     * shown caller holds the class lock. Example: after onLost, network and properties are both
     * null, so native receives 0, an empty array and false.
     */
    public final void updateLinkProperties(LinkProperties linkProperties) {
        boolean privateDns;
        try {
            String[] servers =
                    linkProperties == null
                            ? new String[0]
                            : (String[]) linkProperties.getDnsServers().stream()
                                    .map(new CodecSortKey((byte) 2))
                                    .toArray(new IntArrayFactory((byte) 1));
            // Private DNS counts as on when it is active or a server name is set (API 28+).
            privateDns =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            && linkProperties != null
                            && (linkProperties.isPrivateDnsActive()
                                    || linkProperties.getPrivateDnsServerName() != null);
            nativeConfigure(
                    network == null ? 0L : network.getNetworkHandle(),
                    servers,
                    privateDns);
        } catch (RuntimeException runtimeException) {
            // On any runtime failure, native config falls back to the cleared state and the error
            // is reported under configHandle.
            nativeConfigure(0L, new String[0], false);
            AudioErrorLogger.log(
                    configHandle,
                    StringDecoder.decode(new byte[]{}, ""),
                    runtimeException);
        }
    }

    private static native void nativeConfigure(long networkHandle, String[] dnsServers, boolean privateDnsActive);
}
