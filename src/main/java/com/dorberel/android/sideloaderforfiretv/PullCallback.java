/*
 * Receives each PullStatus; for ADB_DATA_PERCENT the text holds the percent.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface PullCallback {
    public void onStatus(PullStatus state, String description);
}
