/*
 * Runs one TCP connection on its own thread, which the constructor starts, and reports through a
 * SocketCallback. run() connects, then reads up to 1 MiB at a time and hands each chunk to the
 * listener until the stream ends, a read fails or times out, or disconnect() closes the socket; it
 * then closes the socket and both streams. sendPacket writes through the package-level output
 * field from short-lived threads of its own. Listener callbacks run on this client thread, not the
 * UI thread.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class TcpClient extends Thread
{
    public TcpClient(String host, int port, int timeout, SocketCallback listener)
    {
        this.host = host;
        this.port = port;

        this.timeoutMillis = timeout;
        this.listener = listener;

        // start() comes last, so run() sees host, port, timeout and listener already set.
        start();
    }

    public void disconnect()
    {
        // Closing the socket makes a blocked read throw, which ends the loop even while it waits
        // for data; the catch in run() then reports the disconnect.
        running = false;

        try
        {
            if (socket != null)
                socket.close();
        }
        catch (Exception e)
        {
        }
    }

    public void sendPacket(Packet p, int packetLength)
    {
        // Returns at once. output is read only when the writer thread runs, so a packet sent
        // before the connect has finished is skipped.
        new Thread(new SocketWriter(this, p, packetLength)).start();
    }

    @Override
    public void run()
    {
        running = true;

        try
        {
            socket = new Socket();
            // Each read may wait up to timeoutMillis before it throws and ends the connection; a
            // value of 0 makes reads wait forever.
            socket.setSoTimeout(timeoutMillis);

            InetSocketAddress in = new InetSocketAddress(host, port);

            // The connect is bounded at 8000 ms, separately from the read timeout. A failed
            // connect throws, and the listener hears of it below.
            socket.connect(in, 8000);

            input = socket.getInputStream();
            output = socket.getOutputStream();

            if (socket.isConnected() && listener != null)
            {
                listener.onConnectionChanged(true);
            }
            else if (!socket.isConnected())
            {
                if (listener != null)
                    listener.onConnectionChanged(false);

                running = false;
            }

            String str = null;

            // 1048576 is 1024 × 1024 bytes, the most a single read can deliver.
            final int MaxDataLength = 1048576;
            byte[] buffer = new byte[MaxDataLength];
            int read;

            while (running)
            {
                Arrays.fill(buffer, (byte) 0);

                // End of stream leaves the loop without any onConnectionChanged(false) call; only
                // an exception reports one.
                if ((read = input.read(buffer, 0, buffer.length)) == -1)
                    break;

                str = new String(buffer, 0, read, "UTF-8");

                if (listener != null && str != null)
                {
                    // The listener gets the shared buffer and the byte count. The next pass clears
                    // and overwrites those bytes, so the listener must copy whatever it keeps.
                    listener.onSocketDataReceived(buffer, read);
                }
            }
        }
        catch (Exception e)
        {
            // A failed connect, or a read that failed or timed out: the connection is down.
            if (listener != null)
                listener.onConnectionChanged(false);
        }

        // This cleanup runs whether the loop ended normally or by an exception.
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (Exception e)
        {
        }

        try
        {
            if (input != null)
                input.close();
        }
        catch (Exception e)
        {
        }

        try
        {
            if (output != null)
                output.close();
        }
        catch (Exception e)
        {
        }
    }

    private String host;
    private int port;
    private int timeoutMillis;

    /**
     * Volatile because disconnect() clears it from another thread.
     */
    private volatile boolean running = false;
    private volatile Socket socket = null;
    private SocketCallback listener;

    private volatile InputStream input;
    /**
     * Package-level so SocketWriter can write to it; it stays null until the connect succeeds.
     */
    volatile OutputStream output;

    private String statusMessage = "";
}
