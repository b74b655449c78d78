/*
 * Writes the first length bytes of one packet to a TcpClient's output stream on its own thread; if
 * output is still null or the write throws, nothing is sent and nothing is reported.
 */
package com.dorberel.android.sideloaderforfiretv;

class SocketWriter implements Runnable
{
    final TcpClient client;
    final Packet packet;
    final int length;

    SocketWriter(TcpClient client, Packet packet, int length)
    {
        this.client = client;
        this.packet = packet;
        this.length = length;
    }

    @Override
    public void run()
    {
        try
        {
            if (client.output != null)
                client.output.write(packet.getData(), 0, length);
        }
        catch (Exception e)
        {
        }
    }
}
