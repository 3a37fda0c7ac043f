/*
 * Passes default-network events to its owning HostLegacyDns, but only while that owner is the
 * active instance. Each handler takes the HostLegacyDns class lock, which start and stop also
 * hold, so events cannot interleave with a restart. Events for a network other than the recorded
 * one are dropped.
 */
package com.dalbelix.app.hardware;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

public final class DnsNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final HostLegacyDns owner;

    public DnsNetworkCallback(HostLegacyDns owner) {
        this.owner = owner;
    }

    @Override
    public final void onAvailable(Network network) {
        synchronized (HostLegacyDns.class) {
            if (HostLegacyDns.activeInstance == this.owner) {
                this.owner.network = network;
                // The new network is pushed with an empty server list; its servers arrive later
                // through onLinkPropertiesChanged.
                this.owner.updateLinkProperties(null);
            }
        }
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        synchronized (HostLegacyDns.class) {
            if (HostLegacyDns.activeInstance != this.owner || !network.equals(this.owner.network)) return;
            this.owner.updateLinkProperties(linkProperties);
        }
    }

    @Override
    public final void onLost(Network network) {
        synchronized (HostLegacyDns.class) {
            if (HostLegacyDns.activeInstance != this.owner || !network.equals(this.owner.network)) return;
            this.owner.network = null;
            this.owner.updateLinkProperties(null);
        }
    }
}
