/*
 * Drives a push on its own thread. After checking the local file, it does the CNXN handshake,
 * opens "sync:" and sends SEND with the path length. It then sends the path with a mode suffix and
 * an empty DATA chunk, followed by the file in DATA chunks of up to 4088 bytes, each acknowledged
 * before the next. It ends with DONE carrying the file's modification time in seconds, waits for
 * awaitRead, writes eight zero bytes and reports SUCCESS. Progress is a percent of the local file
 * length, and the finally block closes the input on every path.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PushRunner implements Runnable {
    final AdbPushCommand command;

    PushRunner(AdbPushCommand command) {
        this.command = command;
    }

    @Override
    public void run() {

        InputStream input = null;
        try {
            File fileContents = new File(command.localPath);
            // A missing, unreadable or non-regular file fails before any connection is attempted.
            if (!fileContents.isFile() || !fileContents.exists() || !fileContents.canRead()) {
                command.reportStatus(PushStatus.FAIL, "file read error");
                return;
            }

            input = new FileInputStream(fileContents);

            long totalSize = fileContents.length();

            boolean result = command.awaitConnected();
            if (!result) {
                command.reportStatus(PushStatus.TCP_TIMEOUT, "TCP_TIMEOUT");
                return;
            }
            command.reportStatus(PushStatus.TCP_CONNECTED, "TCP_CONNECTED");

            Packet sm = new Packet(1314410051 /* CNXN */, 0x01000000, 4096, "".getBytes(), "".length());

            command.writePacket(sm);

            result = command.awaitAckFor(100);
            if (!result) {
                command.reportStatus(PushStatus.ADB_TIMEOUT, "ADB_TIMEOUT");
                return;
            }
            command.reportStatus(PushStatus.ADB_CONNECTED, "ADB_CONNECTED");

            Packet sm_open = new Packet(1313165391 /* OPEN */, command.getSequence(), 0, "sync:".getBytes(), "sync:".length());

            command.writePacket(sm_open);

            result = command.awaitOpenFor(100);
            if (!result) {
                command.reportStatus(PushStatus.FAIL, "send failed");
                return;
            }

            ByteBuffer data_buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

            String listCommand = "SEND";
            data_buf.put(listCommand.getBytes(), 0, listCommand.length());

            // path length in UTF-8 bytes plus the ",mode" suffix
            data_buf.putInt((command.remotePath.getBytes("UTF-8").length + 6));

            Packet listsm = new Packet(1163154007 /* WRTE */, command.getSequence(),  command.getSessionId(),  data_buf.array(), 8);

            command.writePacket(listsm);

            result = command.awaitOpenFor(100);
            if (!result) {
                command.reportStatus(PushStatus.FAIL, "send failed");
                return;
            }

            // One packet carries the path, the ",33277" suffix counted in the length sent above,
            // and a DATA header with length 0. With the 256-byte buffer, the path can be at most
            // 256 - 6 - 8 = 242 bytes before the put overflows and the catch reports FAIL.
            ByteBuffer data_buf2 = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
            byte[] bytesTest = command.remotePath.getBytes("UTF-8");
            data_buf2.put(bytesTest);
            String permData = ",33277";
            data_buf2.put(permData.getBytes("UTF-8"));

            String dataCommand = "DATA";
            data_buf2.put(dataCommand.getBytes("UTF-8"));
            data_buf2.putInt(0);


            Packet listsm2 = new Packet(1163154007 /* WRTE */, command.getSequence(),
                    command.getSessionId(), data_buf2.array(), data_buf2.position());

            command.writePacket(listsm2);

            result = command.awaitOpenFor(100);

            if (!result) {
                command.reportStatus(PushStatus.FAIL, "send failed");
                return;
            }

            int byte_number = 0;
            // The array is reused for every chunk. Bytes 0-3 keep the DATA tag, bytes 4-7 get this
            // chunk's length, and the data starts at 8, so a full chunk sends 8 + 4088 = 4096
            // bytes.
            byte[] data = new byte[4104];
            data[0] = 'D';
            data[1] = 'A';
            data[2] = 'T';
            data[3] = 'A';
            while (true) {
                int numBytes = input.read(data, 8, 4088);
                if (numBytes == -1) {
                    break;
                }
                byte[] send = Util.intToBytes(numBytes);
                System.arraycopy(send, 0, data, 4, 4);
                byte_number = byte_number + numBytes;
                Packet send_data_sm = new Packet(1163154007 /* WRTE */, command.getSequence(),
                        command.getSessionId(), data, numBytes + 8);

                command.writePacket(send_data_sm);

                // The per-chunk wait uses 5 instead of 100, and a missed acknowledgement fails the
                // push mid-file.
                result = command.awaitOpenFor(5);

                if (!result) {
                    command.reportStatus(PushStatus.FAIL, "send failed");
                    return;
                }

                // For a 16352-byte file, two full chunks make byte_number 8176, so the reported
                // text is 50.
                float percent = ((float) byte_number / (float) totalSize) * 100.0f;

                command.reportStatus(PushStatus.ADB_DATA_PERCENT, "" + (int) percent);


            }

            ByteBuffer data_buf3 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            byte[] doneData = new byte[]{};
            // The modification time is sent in whole seconds, so 90500 ms becomes 90.
            data_buf3.put("DONE".getBytes()).putInt((int) (fileContents.lastModified() / 1000));
            Packet send_data_sm = new Packet(1163154007 /* WRTE */, command.getSequence(),
                    command.getSessionId(), data_buf3.array(), 8);

            command.writePacket(send_data_sm);

            result = command.awaitOpenFor(100);

            if (!result) {
                command.reportStatus(PushStatus.FAIL, "send failed");
                return;
            }

            // After the DONE packet is acknowledged, awaitRead must also succeed before the stream
            // is finished.
            result = command.awaitRead();

            if (!result) {
                command.reportStatus(PushStatus.FAIL, "send failed");
                return;
            }

            // doneData is empty, so this sends eight zero bytes.
            ByteBuffer data_buf4 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

            data_buf4.put(doneData, 0, doneData.length);
            Packet send_data_sm2 = new Packet(1163154007 /* WRTE */, command.getSequence(),
                    command.getSessionId(), data_buf4.array(), 8);

            command.writePacket(send_data_sm2);
            result = command.awaitOpenFor(100);

            if (!result) {
                command.reportStatus(PushStatus.FAIL, "send failed");
                return;
            }

            command.reportStatus(PushStatus.SUCCESS, "SUCCESS");
        } catch (Exception e) {
            command.reportStatus(PushStatus.FAIL, "send failed (e0001)");
        } finally {
            try {
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
        }
    }
}
