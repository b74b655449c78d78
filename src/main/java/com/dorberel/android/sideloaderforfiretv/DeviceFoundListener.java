/*
 * Callback for a discovered host address; NsdResolveListener calls it and SsdpScanner answers with
 * a direct search.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface DeviceFoundListener {
    void onHostFound(String str);
}
