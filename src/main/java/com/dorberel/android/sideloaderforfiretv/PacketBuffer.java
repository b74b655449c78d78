package com.dorberel.android.sideloaderforfiretv;

/**
 * PacketBuffer - Manages a circular buffer for packet handling
 *
 */
public class PacketBuffer {

    // Circular buffer for storing received packet data
    private RingBuffer buffer = new RingBuffer(1024 * 1024);

    /**
     * Writes data to the RingBuffer
     * If the remaining capacity in buffer is smaller than size, no data is written
     *
     * @param data   Byte array to write to the cyclical buffer
     * @param offset Starting position in data array
     * @param size       Number of bytes to write (from offset)
     * @return Bytes written to cyclical buffer, 0 if write was not possible
     */
    public int read(byte[] data, int offset, int size) {
        // All-or-nothing: a partial write never happens. On 0 the caller must offer the same bytes
        // again after the 1 MiB ring drains.
        if(buffer.remaining() >= size) {
            int bytesWritten = buffer.write(data, offset, size);
            return bytesWritten;
        }
        return 0;
    }

    /**
     * Returns a complete message from the cyclical buffer, if one is available
     *
     * @return A Packet object representing a complete message if available, or null
     */
    public Packet readMessage(){
        // Check if there's enough data for a complete message
        if (!hasCompleteHeader()) {
            return null;
        }

        // Peek at the header to determine body size
        byte[] header = new byte[24];
        // Peek leaves the bytes in the ring, so an incomplete message is not consumed.
        int peeked = buffer.peek(header, 0, 24);
        if (peeked < 24) {
            return null;
        }

        // Read the data length from the header
        int dataLength = Util.readIntLe(header, 12);
        // Same 4096-byte cap as Packet.MAX_PAYLOAD, so the body copy below is never truncated.
        if (dataLength < 0 || dataLength > 4096) {
            return null;
        }
        int totalSize = 24 + dataLength;

        //Allocate the data for the packet
        byte[] packetData = new byte[totalSize];
        // This consumes header and body together. It relies on hasCompleteHeader having confirmed
        // that totalSize bytes are buffered.
        this.write(packetData, 0, totalSize);

        //Create a new packet object
        Packet packet = new Packet(packetData, 0, packetData.length);

        return packet;
    }

    /**
     * Writes body data from the cyclical buffer to the provided byte array
     *
     * @param data The byte array to write packet data to
     * @param offset The offset to begin writing at
     * @param size The number of bytes to write
     * @return The number of bytes written, 0 means no data was written
     */
    public int write(byte[] data, int offset, int size) {

        // Reads only when the whole span is buffered, so nothing is consumed partially.
        if(buffer.size() >= size)
            return buffer.read(data, offset, size);

        return 0;
    }

    /**
     * Checks if the cyclical buffer contains enough data for a full packet
     *
     * @return true if a complete message is available, false otherwise
     */
    public boolean hasCompleteHeader() {

        //Peek into buffer to allocate size for a header metadata
        byte[] header = new byte[24];
        int peeked = buffer.peek(header, 0, 24);

        // Return if header slot allocation is incomplete
        if(peeked < 24)
            return false;

        // Parse the header to get command and data length
        int cmd = Util.readIntLe(header, 0);
        int dataLength = Util.readIntLe(header, 12);

        //Check if the command is an expected cmd, if not then packet is incomplete
        if(!Packet.isValidCommand(cmd))
            return false;

        // Comparing against size - 24 avoids int overflow that 24 + dataLength could hit for
        // lengths near Integer.MAX_VALUE.
        if(dataLength < 0 || dataLength > this.buffer.size() - 24)
            return false;

        // Calculate the total message size and is message smaller than buffer size
        int totalSize = 24 + dataLength;
        boolean enoughData = totalSize <= this.buffer.size();

        if(!enoughData){
            return false;
        }

        return true;
    }
}
