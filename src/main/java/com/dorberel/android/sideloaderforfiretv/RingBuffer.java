/*
 * Fixed-size circular byte queue. write appends as many bytes as fit and read takes bytes from the
 * front, each returning the count actually moved, while peek copies without consuming. Bytes live
 * in data from readPos onward, wrapping to index 0, and count of them are in use. Each transfer
 * splits into at most two array copies: one up to the array end and one from index 0.
 */
package com.dorberel.android.sideloaderforfiretv;

public class RingBuffer {
    private int capacity;
    private int count;
    private byte[] data;
    private int readPos;

    public RingBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        this.capacity = capacity;
        this.data = new byte[capacity];
    }

    /**
     * Subtracting capacity once is enough because callers pass indexes below twice the capacity.
     */
    private int wrapIndex(int index) {
        return index >= this.capacity ? index - this.capacity : index;
    }

    private void copyIn(byte[] src, int srcIndex, int size) {
        if (size != 0) {
            if (size < 0) {
                throw new AssertionError();
            }
            System.arraycopy(src, srcIndex, this.data, wrapIndex(this.readPos + this.count), size);
            this.count += size;
        }
    }

    private void copyOut(byte[] dst, int dstIndex, int size) {
        if (size != 0) {
            if (size < 0) {
                throw new AssertionError();
            }
            System.arraycopy(this.data, this.readPos, dst, dstIndex, size);
            this.readPos = wrapIndex(this.readPos + size);
            this.count -= size;
        }
    }

    public int remaining() {
        return this.capacity - this.count;
    }

    public int size() {
        return this.count;
    }

    public int write(byte[] src, int offset, int length) {
        int written;
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        // An empty buffer restarts at index 0, so the next write is a single contiguous copy.
        if (this.count == 0) {
            this.readPos = 0;
        }
        int beginWritePos = this.readPos + this.count;
        // Used bytes end before the array end, so fill to the end and then wrap into the space
        // before readPos. E.g. capacity 8, readPos 5, count 2, length 4: one byte goes to index 7
        // and three to indexes 0-2, and the call returns 4.
        if (beginWritePos < this.capacity) {
            int tailCount = Math.min(length, this.capacity - beginWritePos);
            copyIn(src, offset, tailCount);
            written = tailCount + Math.min(length - tailCount, this.readPos);
            copyIn(src, offset + tailCount, written - tailCount);
        } else {
            // Used bytes already wrap, so the free space is the single run from
            // readPos+count-capacity up to readPos.
            written = Math.min(length, this.capacity - this.count);
            copyIn(src, offset, written);
        }
        return written;
    }

    /**
     * Copies without consuming: readPos and count stay unchanged. Like read, the copy continues
     * from index 0 when the stored bytes wrap past the array end.
     */
    public int peek(byte[] dst, int offset, int length) {
        int read = length;
        if (read > size()) {
            read = size();
        }
        int first = Math.min(read, this.capacity - this.readPos);
        System.arraycopy(this.data, this.readPos, dst, offset, first);
        System.arraycopy(this.data, 0, dst, offset + first, read - first);
        return read;
    }

    public int read(byte[] dst, int offset, int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        // The first chunk ends at the array end or at the last stored byte; if it reaches the end,
        // readPos wraps to 0 and the second chunk takes the rest. E.g. capacity 8, readPos 6,
        // count 4, length 5: two bytes come from 6-7 and two from 0-1, returning 4.
        int read = Math.min(length, Math.min(this.count, this.capacity - this.readPos));
        copyOut(dst, offset, read);
        int total = read + Math.min(length - read, this.count);
        copyOut(dst, offset + read, total - read);
        return total;
    }
}
