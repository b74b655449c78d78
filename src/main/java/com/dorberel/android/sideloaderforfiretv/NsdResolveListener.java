/*
 * Receives the result of resolving one NSD service and passes the host's IP address text to the
 * discoverer's listener; failed resolves are ignored.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

class NsdResolveListener implements NsdManager.ResolveListener {
    final NsdDiscoverer discoverer;

    NsdResolveListener(NsdDiscoverer discoverer) {
        this.discoverer = discoverer;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        try {
            if (this.discoverer.listener != null) {
                this.discoverer.listener.onHostFound(serviceInfo.getHost().getHostAddress());
            }
        } catch (Exception e) {
        }
    }
}
