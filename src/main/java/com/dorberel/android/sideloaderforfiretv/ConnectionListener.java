/*
 * Callback for a connection's incoming bytes and its state changes.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface ConnectionListener {
    public void onData(byte[] data, int length);

    public void onState(boolean state);
}
