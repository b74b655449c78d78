/*
 * Receives each PushStatus; for ADB_DATA_PERCENT the text holds the percent.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface PushCallback {
    public void onStatus(PushStatus state, String description);
}
