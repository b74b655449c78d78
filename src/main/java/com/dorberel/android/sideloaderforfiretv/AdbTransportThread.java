/*
 * Gives the app one ADB transport over TCP or USB, chosen by the constructor that runs and kept in
 * mode (0 for TCP, 1 for USB). Packets go out through send to whichever client was built. Both
 * clients report back through the callbacks here, which pass connection events to listener.onState
 * and received bytes to listener.onData. The thread does no I/O itself; its run only lasts while
 * the chosen client's thread is alive.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.os.Build;

public class AdbTransportThread extends Thread implements SocketCallback, UsbDataListener {

    private TcpClient tcpConnection;
    private UsbAdbClient usbConnection;
    private int mode = 0;
    private ConnectionListener listener;

    public AdbTransportThread() {

    }

    public AdbTransportThread(Context c, ConnectionListener connectionListener) {
        this.listener = connectionListener;
        mode = 1;
        // Below Honeycomb MR1 no USB client is made and neither thread starts, so send in this
        // mode does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            usbConnection = new UsbAdbClient(c, this);
            usbConnection.start();
            start();
        }
    }

    public AdbTransportThread(String ipAddress, int port, int timeout, ConnectionListener connectionListener) {
        this.listener = connectionListener;
        mode = 0;
        tcpConnection = new TcpClient(ipAddress, port, timeout, this);
        start();
    }

    public void close(Context context) {
        if (tcpConnection != null) {
            tcpConnection.disconnect();
        }
        // Closing the USB client needs a context, so a null context skips that step.
        if (usbConnection != null && context != null) {
            usbConnection.close(context);
        }
    }

    public void send(Packet packet, int timeout) {
        if (mode == 0) {
            tcpConnection.sendPacket(packet, timeout);
        } else if (mode == 1) {
            if (this.usbConnection != null) {
                // USB is handed only the packet's raw bytes, while TCP gets the whole packet.
                this.usbConnection.write(packet.getData(), timeout);
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (this.listener != null) {
            this.listener.onState(isConnected);
        }
    }

    @Override
    public void onSocketDataReceived(byte[] data, int length) {
        if (this.listener != null) {
            this.listener.onData(data, length);
        }
    }

    @Override
    public void onOpenResult(boolean success) {
        if (this.listener != null) {
            this.listener.onState(success);
        }
    }

    @Override
    public void onDataReceived(byte[] data, int netData) {
        if (this.listener != null) {
            this.listener.onData(data, netData);
        }
    }

    @Override
    public void run() {
        // Thread.run with no Runnable returns at once; the loops below give the thread its
        // lifetime, checking the client between 1000 ms sleeps.
        super.run();
        // stay alive as long as the underlying connection thread runs
        if (mode == 0) {
            while (tcpConnection.isAlive()) {
                Util.sleepQuietly(1000);
            }
        } else if (mode == 1) {
            while (usbConnection.isAlive()) {
                Util.sleepQuietly(1000);
            }
        }
    }
}
