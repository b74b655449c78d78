/*
 * Receives each ShellStatus with a text description.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface ShellCallback {
    void onStatus(ShellStatus state, String description);
}
