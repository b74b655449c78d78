/*
 * Stages and outcomes reported while listing a remote directory.
 */
package com.dorberel.android.sideloaderforfiretv;

public enum ListStatus {
    UNKNOWN,
    TCP_TIMEOUT, TCP_CONNECTED,
    ADB_TIMEOUT, ADB_CONNECTED, ADB_DATA_PERCENT,
    SUCCESS, FAIL
}
