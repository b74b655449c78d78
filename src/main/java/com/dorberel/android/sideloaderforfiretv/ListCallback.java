/*
 * Receives a ListStatus with a text description.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface ListCallback {
    public void onStatus(ListStatus state, String description);
}
