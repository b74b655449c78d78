/*
 * Wraps Android's NsdManager to browse one DNS-SD service type and resolve each service it finds.
 * Each resolved host address goes to a DeviceFoundListener through NsdResolveListener.
 * startDiscovery and stopDiscovery are synchronized, and a successful stop drops the manager,
 * after which start, stop and resolve do nothing.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

@TargetApi(16)
public class NsdDiscoverer implements NsdManager.DiscoveryListener {
    public static String ANDROID_TV_SERVICE_TYPE = "_androidtvremote._tcp";
    public static String AMAZON_SERVICE_TYPE = "_amzn-wplay._tcp";
    public static String CAST_SERVICE_TYPE = "_googlecast._tcp";
    DeviceFoundListener listener;
    private NsdManager nsdManager;
    private String serviceType;

    public NsdDiscoverer(Context context, String serviceType, DeviceFoundListener listener) {
        // May be null; each use checks it first.
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
        this.listener = listener;
    }

    public synchronized void startDiscovery() {
        if (this.nsdManager != null) {
            try {
                // Protocol 1 is NsdManager.PROTOCOL_DNS_SD; exceptions from the system call are
                // ignored.
                this.nsdManager.discoverServices(this.serviceType, 1, this);
            } catch (Exception e) {
            }
        }
    }

    public synchronized void stopDiscovery() {
        if (this.nsdManager != null) {
            try {
                this.nsdManager.stopServiceDiscovery(this);
                // The manager is nulled only when the stop call returns normally, which turns
                // later stops and resolves into no-ops.
                this.nsdManager = null;
            } catch (Exception e) {
            }
        }
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public void onDiscoveryStarted(String regType) {
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public void onServiceFound(NsdServiceInfo info) {
        try {
            // Each found service is resolved with its own listener instance.
            NsdResolveListener resolveListener = new NsdResolveListener(this);
            if (this.nsdManager != null) {
                this.nsdManager.resolveService(info, resolveListener);
            }
        } catch (Exception e) {
        }
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public void onServiceLost(NsdServiceInfo info) {
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public void onDiscoveryStopped(String regType) {
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public void onStartDiscoveryFailed(String serviceType2, int errorCode) {
        // A failed start stops discovery, which drops the manager if the stop call succeeds.
        stopDiscovery();
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public void onStopDiscoveryFailed(String serviceType2, int errorCode) {
    }
}
