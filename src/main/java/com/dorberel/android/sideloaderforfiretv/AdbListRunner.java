/*
 * Lists a remote directory over ADB on a worker thread and fills the session's items list with its
 * entries. It waits for the TCP link, sends CNXN, opens a "sync:" stream, writes a LIST request
 * for apkFileName and waits for the reply to end. It then parses DENT records out of the WRTE
 * packets collected in command.receivedPackets. A stage that fails reports its own ListStatus
 * through SideloadSession.updateStatus and stops, and any exception reports FAIL with "send failed
 * (e0001)".
 */
package com.dorberel.android.sideloaderforfiretv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AdbListRunner implements Runnable {
    final SideloadSession command;

    AdbListRunner(SideloadSession session) {
        command = session;
    }

    @Override
    public void run() {
        try {
            boolean connected = command.awaitConnected();
            if (!connected) {
                SideloadSession.updateStatus(command, ListStatus.TCP_TIMEOUT, "TCP_TIMEOUT");
                return;
            }
            SideloadSession.updateStatus(command, ListStatus.TCP_CONNECTED, "TCP_CONNECTED");

            // Each await must succeed before the next packet is sent. A false result ends the run
            // with the status for that stage.
            Packet sm = new Packet(1314410051 /* CNXN */, 0x01000000, 4096, "".getBytes(), "".length());
            command.writePacket(sm);

            boolean result = command.awaitAckFor(100);
            if (!result) {
                SideloadSession.updateStatus(command, ListStatus.ADB_TIMEOUT, "ADB_TIMEOUT");
                return;
            }
            SideloadSession.updateStatus(command, ListStatus.ADB_CONNECTED, "ADB_CONNECTED");

            // Opens the stream with local id getSequence() and remote id 0. Later WRTE packets on
            // this stream carry getSessionId() as their second id.
            Packet sm_open = new Packet(1313165391 /* OPEN */, command.getSequence(), 0, "sync:".getBytes(), "sync:".length());
            command.writePacket(sm_open);

            result = command.awaitOpenFor(100);
            if (!result) {
                SideloadSession.updateStatus(command, ListStatus.FAIL, "sync failed");
                return;
            }
            // The request is the 4-byte tag, then a little-endian byte count, then the UTF-8 name,
            // so a 7-byte name gives 4 + 4 + 7 = 15 bytes. A name over 248 bytes overflows the
            // 256-byte buffer, and the catch reports FAIL.
            ByteBuffer data_buf = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
            String multiListCommand = "LIST";
            data_buf.put(multiListCommand.getBytes(), 0, multiListCommand.length());
            data_buf.putInt(command.apkFileName.getBytes("UTF-8").length);
            data_buf.put(command.apkFileName.getBytes("UTF-8"));

            Packet multiList = new Packet(1163154007 /* WRTE */, command.getSequence(), command.getSessionId(), data_buf.array(), data_buf.position());

            command.writePacket(multiList);
            result = command.awaitOpenFor(100);
            if (!result) {
                SideloadSession.updateStatus(command, ListStatus.FAIL, "list failed");
                return;
            }
            // wait for the end of the LIST reply
            result = command.awaitListEndFor(100, 10000);
            if (!result) {
                SideloadSession.updateStatus(command, ListStatus.FAIL, "wait for done failed");
                return;
            }
            for (Packet newer : command.receivedPackets) {
                int packetType = newer.getCommand();
                int dataLength = newer.getSize();
                int packetLength = newer.getDataLength();
                if (packetType == 1163154007 /* WRTE */) {

                    // Packets whose getDataLength() is under 20 are skipped, since they cannot
                    // hold one 20-byte record header.
                    if (packetLength < 20) {
                        continue;
                    }

                    // Scanning starts at offset 24 of the packet data. A DENT record is 20 bytes
                    // of tag, mode, size, time and name length, followed by the name. A record at
                    // 24 with a 9-byte name puts the next scan at 24 + 20 + 9 = 53.
                    int currentPos = 24;
                    while (true) {
                        if (dataLength >= currentPos + 20) {
                            int id = newer.readIntAt((currentPos));
                            if (id == 1414415684 /* DENT */) {
                                int mode = newer.readIntAt((currentPos + 4));
                                int size = newer.readIntAt((currentPos + 8));
                                int time = newer.readIntAt((currentPos + 12));
                                int nameLength = newer.readIntAt((currentPos + 16));
                                // A negative name length, or one that runs past getSize(), stops
                                // parsing this packet instead of reading outside it.
                                if (nameLength < 0 || nameLength > dataLength - (currentPos + 20)) {
                                    break;
                                }
                                String name = newer.readString((currentPos + 20), nameLength);
                                currentPos = currentPos + 20 + nameLength;
                                DirEntry entry = new DirEntry(mode, size, time, name);
                                command.items.add(entry);
                                continue;
                            }
                            if (id == 1162760004 /* DONE */) {
                                break;
                            }
                            // If neither tag is found at this offset, the scan moves forward one
                            // byte and tests again.
                            currentPos++;
                        } else {
                            break;
                        }
                    }
                }
            }

            // After parsing, eight zero bytes are written on the stream, and they must be
            // acknowledged before SUCCESS is reported.
            ByteBuffer data_buf2 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            byte[] bytesTest2 = new byte[]{};
            data_buf2.put(bytesTest2, 0, bytesTest2.length);
            Packet multiList2 = new Packet(1163154007 /* WRTE */, command.getSequence(),
                    command.getSessionId(), data_buf2.array(), 8);
            command.writePacket(multiList2);
            result = command.awaitOpenFor(100);
            if (!result) {
                SideloadSession.updateStatus(command, ListStatus.FAIL, "send failed");
                return;
            }
            SideloadSession.updateStatus(command, ListStatus.SUCCESS, "SUCCESS");
            Thread.sleep(250);
        } catch (Exception e) {
            SideloadSession.updateStatus(command, ListStatus.FAIL, "send failed (e0001)");
        }
    }
}
