/*
 * Stages and outcomes of one shell command, with no progress value.
 */
package com.dorberel.android.sideloaderforfiretv;

public enum ShellStatus {
    UNKNOWN,
    TCP_TIMEOUT, TCP_CONNECTED,
    ADB_TIMEOUT, ADB_CONNECTED,
    SUCCESS, FAIL
}
