/*
 * Scan result callback: one call per reported device string, then one when the search loop ends.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface DeviceListener {
    void onDeviceFound(String str);

    void onScanFinished();
}
