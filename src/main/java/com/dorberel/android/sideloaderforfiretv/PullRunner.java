/*
 * Drives a pull on its own thread. It opens command.output on the local file, does the CNXN
 * handshake, opens "sync:", and sends RECV for remotePath as two WRTE packets: one with the tag
 * and path length, one with the path. AdbPullCommand.onResult writes the file bytes, and this
 * runner only waits until that sets done or the connection ends. It then closes the file, writes
 * eight zero bytes, and reports SUCCESS unless a write failed.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PullRunner implements Runnable {
    final AdbPullCommand command;

    PullRunner(AdbPullCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        // open file
        boolean success = false;
        try {
            command.output = new FileOutputStream(command.localFile);
            success = true;
        } catch (Exception ignored) {
        }
        try {


            // The file is opened before any network step, so a local error fails at once without
            // connecting.
            if (!success) {
                command.reportStatus(PullStatus.FAIL, "file write error");
                return;
            }
            boolean result = command.awaitConnected();
            if (!result) {
                command.reportStatus(PullStatus.TCP_TIMEOUT, "TCP_TIMEOUT");
                return;
            }
            command.reportStatus(PullStatus.TCP_CONNECTED, "TCP_CONNECTED");

            Packet sm = new Packet(1314410051 /* CNXN */, 0x01000000, 4096, "".getBytes(), "".length());
            command.writePacket(sm);

            result = command.awaitAckFor(100);
            if (!result) {
                command.reportStatus(PullStatus.ADB_TIMEOUT, "ADB_TIMEOUT");
                return;
            }
            command.reportStatus(PullStatus.ADB_CONNECTED, "ADB_CONNECTED");

            Packet sm_open = new Packet(1313165391 /* OPEN */, command.getSequence(), 0, "sync:".getBytes(), "sync:".length());
            command.writePacket(sm_open);

            result = command.awaitOpenFor(100);
            if (!result) {
                command.reportStatus(PullStatus.FAIL, "send failed");
                return;
            }
            // Only the tag and the length go in this packet, and the path follows in its own
            // packet. A path over 1024 bytes overflows the second buffer, and the catch reports
            // FAIL.
            ByteBuffer data_buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            String multiListCommand = "RECV";
            data_buf.put(multiListCommand.getBytes(), 0, multiListCommand.length());
            data_buf.putInt(command.remotePath.getBytes("UTF-8").length);

            Packet multiList = new Packet(1163154007 /* WRTE */, command.getSequence(), command.getSessionId(), data_buf.array(), 8);

            command.writePacket(multiList);

            result = command.awaitOpenFor(100);
            if (!result) {
                command.reportStatus(PullStatus.FAIL, "send failed");
                return;
            }

            ByteBuffer data_buf2 = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
            byte[] bytesTest = command.remotePath.getBytes("UTF-8");
            data_buf2.put(bytesTest);
            Packet multiList2 = new Packet(1163154007 /* WRTE */, command.getSequence(),
                    command.getSessionId(), data_buf2.array(), data_buf2.position());
            command.writePacket(multiList2);
            result = command.awaitOpenFor(100);
            if (!result) {
                command.reportStatus(PullStatus.FAIL, "send failed");
                return;
            }

            // Because of the 2500 ms polling, the end can be seen up to 2.5 s late. A further
            // fixed 2500 ms wait follows before the file is closed.
            while (command.isAlive()) {
                if (!command.done) {
                    Util.sleepQuietly(2500);
                } else {
                    break;
                }
            }
            Util.sleepQuietly(2500);
            // Flush and close errors are ignored here; only writes in onResult set writeFailed.
            try {
                command.output.flush();
                command.output.close();
            } catch (Exception ignored) {
            }

            ByteBuffer data_buf3 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            byte[] bytesTest2 = new byte[]{};
            data_buf3.put(bytesTest2, 0, bytesTest2.length);
            Packet multiList3 = new Packet(1163154007 /* WRTE */, command.getSequence(),
                    command.getSessionId(), data_buf3.array(), 8);
            command.writePacket(multiList3);
            result = command.awaitOpenFor(100);
            if (!result) {
                command.reportStatus(PullStatus.FAIL, "send failed");
                return;
            }
            // This is checked after the stream is finished, so a local write error still completes
            // the exchange before FAIL is reported.
            if (command.writeFailed) {
                command.reportStatus(PullStatus.FAIL, "file write error");
                return;
            }
            command.reportStatus(PullStatus.SUCCESS, "SUCCESS");
        } catch (Exception e) {
            command.reportStatus(PullStatus.FAIL, "send failed (e0001)");
        }
    }
}
