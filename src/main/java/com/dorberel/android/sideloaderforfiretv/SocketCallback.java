/*
 * Callbacks a TcpClient makes from its own thread: received bytes and connection state changes.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface SocketCallback
{
    void onSocketDataReceived(byte[] data, int length);

    void onConnectionChanged(boolean isConnected);
}
