package com.dorberel.android.sideloaderforfiretv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed 24-byte little-endian header: command at 0, arg0 at 4, arg1 at 8, data length at 12,
 * checksum at 16, command complement at 20. The body starts at 24.
 */
public class Packet {

    // Maximum size of payload data (4KB)
    private static final int MAX_PAYLOAD = 4 * 1024;

    // Buffer to hold packet data (uses little endian byte order)
    private ByteBuffer buffer = ByteBuffer.allocate(MAX_PAYLOAD * 2)  // room for header, payload and null terminator
            .order(ByteOrder.LITTLE_ENDIAN);

    // Size of the entire packet including header and data
    private int size = 24;

    /**
     * Creates an empty packet
     */
    public Packet() {
        // Empty constructor for creating empty packet to be populated with setters
    }

    /**
     * Constructs a new packet with complete header and data
     * @param cmd  Command value
     * @param arg0 First argument
     * @param arg1 Second argument
     * @param data Packet data (null if no data)
     * @param dataSize Number of bytes of data to write, starting at index 0
     */
    public Packet(int cmd, int arg0, int arg1, byte[] data, int dataSize) {
        this.setCommand(cmd);
        this.setArg0(arg0);
        this.setArg1(arg1);

        if(data != null) {
            // writeBody adds a zero byte after the body, so 24 + dataSize + 1 must fit in the
            // 8192-byte buffer, or put throws.
            this.writeBody(data, 0, dataSize);
            this.setDataLength(dataSize);
            // The checksum covers only the first dataSize bytes of data, not the whole array.
            this.setChecksum(computeChecksum(data, dataSize));
            this.size += dataSize;
        }
        else{
            // With no data the checksum field keeps its initial zero and size stays header-only.
            this.setDataLength(0);
            this.size = 24;
        }
    }

    /**
     * Constructor that creates a Packet with header and body from a byte array
     *
     * @param data   Byte array containing packet data
     * @param offset Position in the buffer to start reading from
     * @param available    Number of bytes available to read from offset
     */
    public Packet(byte[] data, int offset, int available) {
        // Only continue if there are least 24 byte available
        if(available < 24)
            return;

        //Read header from buffer into packet
        this.setCommand(Util.readIntLe(data, offset + 0));
        this.setArg0(Util.readIntLe(data, offset + 4));
        this.setArg1(Util.readIntLe(data, offset + 8));
        // The length field is copied as read and is never checked against the bytes actually
        // available.
        this.setDataLength(Util.readIntLe(data, offset + 12));

        // The body copy is capped at MAX_PAYLOAD. For example, available 5000 copies 4096 body
        // bytes and gives size 4120.
        if(available > 24){
            int bodySize = available - 24;
            // Get the body, but just read what we can, any remainder beyond the maximum payload is dropped
            this.writeBody(data, offset + 24, bodySize <= MAX_PAYLOAD ? bodySize : MAX_PAYLOAD);
        }

        //Set size to size of message if it fits, otherwise cap it at header plus maximum payload
        this.size = available > (24 + MAX_PAYLOAD) ? (24 + MAX_PAYLOAD) : available;
    }

    /**
     * Computes the checksum for the data portion of a packet
     */
    private int computeChecksum(byte[] data, int dataSize) {
        // Example: bytes 0xFF, 0x01 sum to 256. Without the mask, Java would add 0xFF as -1.
        long checksum = 0;  // Use long to prevent overflow during calculation
        for (int i = 0; i < dataSize; i++) {
            checksum += data[i] & 0xFF;  // Mask to treat as unsigned
        }
        // Keep the low 32 bits
        return (int) (checksum & 0xFFFFFFFFL);
    }

    /**
     * Updates the command complement field (offset 20 is where complement, or check, is)
     */
    private void updateCommandComplement() {
        int cmd = buffer.getInt(0);
        // Example: cmd 0x00000001 stores 0xFFFFFFFE at offset 20.
        buffer.putInt(20, ~cmd);  // Bitwise NOT of cmd
    }

    /**
     * Checks if a command value is valid
     */
    public static boolean isValidCommand(int cmd) {

        switch(cmd) {
            case 1213486401: // "AUTH"
            case 1314410051: // "CNXN"
            case 1313165391: // "OPEN"
            case 1497451343: // "OKAY"
            case 1163086915: // "CLSE"
            case 1163154007: // "WRTE"
            case 1129208147: // "SYNC"
                return true;
            default:
                return false;
        }
    }

    //Getters - Get values at specific offsets
    /////////////////////////////////////////////
    /////////////////////////////////////////////

    /**
     * Gets the command type that is at offset of 0
     */
    public int getCommand(){
        return buffer.getInt(0);
    }

    /**
     *  Read characters at the offset until offset + length provided
     */
    public String readString(int offset, int length){
        // Uses the platform default charset. The offset indexes the whole buffer, so body text
        // starts at 24.
        return new String(buffer.array(), offset, length);
    }

    /**
     * Gets the first argument that is at offset of 4
     */
    public int getArg0(){
        return buffer.getInt(4);
    }

    /**
     * Gets the size of the data section that is at an offset of 12
     */
    public int getDataLength(){
        return buffer.getInt(12);
    }

    /**
     * Returns the full size of the packet including header and body
     */
    public int getSize() {
        // Size tracks bytes written or available, not the data-length field, so the two can
        // differ.
        return this.size;
    }

    /**
     * Generic read into the buffer, used for body reads where values differ for each command
     */
    public int readIntAt(int offset){
        return buffer.getInt(offset);
    }

    //Setters - Set values at specific offsets and update size if needed
    /////////////////////////////////////////////
    /////////////////////////////////////////////

    /**
     * Sets command id at buffer offset of 0 and check command at offset of 20
     */
    public void setCommand(int cmd) {
        this.buffer.putInt(0, cmd);
        updateCommandComplement();
    }

    /**
     * Sets body data at buffer start at offset 24
     */
    public void writeBody(byte[] data, int offset, int size){
        ((Buffer) buffer).position(24);
        // The position is reset to 24 first, so each call overwrites the previous body rather than
        // appending.
        buffer.put(data, offset, size);
        buffer.put((byte)0);  // Null terminator
    }

    /**
     * Sets first argument at buffer offset of 4
     */
    public void setArg0(int arg0){
        buffer.putInt(4, arg0);
    }

    /**
     * Sets second argument at buffer offset of 8
     */
    public void setArg1(int arg1){
        buffer.putInt(8, arg1);
    }

    /**
     * Sets the size of the body data at buffer offset of 12
     */
    public void setDataLength(int length) {
        buffer.putInt(12, length);
    }

    /**
     * Sets the checksum of the body data at buffer offset of 16
     */
    public void setChecksum(int checksum){
        buffer.putInt(16, checksum);
    }

    /**
     * Returns the raw buffer as a byte array
     */
    public byte[] getData(){
        // This is the full 8192-byte backing array, not trimmed. Bytes past getSize() are not part
        // of the packet.
        return buffer.array();
    }
}
