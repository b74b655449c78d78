/*
 * Accumulates bytes in a 1 MiB ring buffer and hands them back as whole frames of an 8-byte header
 * plus payload. Bytes go in through read() and come out through write() and readFrame(); read()
 * and write() are all-or-nothing, so a request larger than the free space or the buffered bytes
 * moves nothing and returns 0.
 */
package com.dorberel.android.sideloaderforfiretv;

public class FramedBuffer {

    private RingBuffer buffer = new RingBuffer(1048576);

    public int read(byte[] buf, int offset, int max) {
        return ((buffer.remaining() >= max)) ? buffer.write(buf, offset, max) : 0;
    }

    public int write(byte[] buf, int offset, int max) {
        return ((buffer.size() >= max)) ? buffer.read(buf, offset, max) : 0;
    }

    public byte[] readFrame() {
        // hasFrameAvailable has checked the magic value and that the whole frame is buffered; this
        // method also caps the payload at 65536 bytes and above that returns null without
        // consuming anything. Example: a length field of 100 needs 108 buffered bytes and yields a
        // 108-byte array, header included.
        if (hasFrameAvailable()) {
            // 8-byte header: magic at offset 0, data length at offset 4
            byte[] headerBytes = new byte[8];
            if (buffer.peek(headerBytes, 0, 8) == 8) {
                int dataLength = Util.readIntLe(headerBytes, 4);
                if (dataLength >= 0 && dataLength <= 65536) {
                    byte[] buf = new byte[8 + dataLength];
                    write(buf, 0, 8 + dataLength);
                    return buf;
                }
            }
        }
        return null;
    }

    public boolean hasFrameAvailable() {
        byte[] headerBytes = new byte[8];
        boolean headerPeeked = (buffer.peek(headerBytes, 0, 8) == 8);
        if (headerPeeked) {
            int magic = Util.readIntLe(headerBytes, 0);
            int dataLength = Util.readIntLe(headerBytes, 4);
            return magic == 1096040772 && dataLength >= 0 && dataLength <= buffer.size() - 8;
        }
        return false;
    }

    public boolean hasStartHeader() {
        byte[] headerBytes = new byte[8];
        boolean headerPeeked = (buffer.peek(headerBytes, 0, 8) == 8);
        if (headerPeeked) {
            int magic = Util.readIntLe(headerBytes, 0);
            if (magic == 1162760004)
                return 8 <= buffer.size();
        }
        return false;
    }

    public int available() {
        return buffer.size();
    }
}
