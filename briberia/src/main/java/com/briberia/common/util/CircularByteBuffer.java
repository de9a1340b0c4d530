package com.briberia.common.util;

import org.apache.log4j.Logger;

/**
 * Circular buffer of bytes.
 * To ensure accurate data transfer, any data
 * additions and removals from this data structure must be synchronized
 * so as to prevent the multi-thread code from altering data values
 * before they complete the last operation. Furthermore, a "in" and
 * "out" dataPointers are used to index the next data packet position to
 * insert and to remove, respectively.
 * 
 */
public class CircularByteBuffer {

    private static final Logger log = Logger.getLogger(CircularByteBuffer.class);
    private static final int CIR_DEF_SIZE = 2048;
    /** data pointer to the next entry in the array */
    public int in;
    /** data pointer to the next out */
    public int out;
    /** capacity of buffer information */
    public int capacity;
    /** byte array */
    public byte[] bucket;

    /**
     * Constructor with default capacity
     */
    public CircularByteBuffer() {
        this(CIR_DEF_SIZE);
    }

    /**
     * Constructor with specified capacity, never below the default capacity
     *
     * @param _capacity int
     */
    public CircularByteBuffer(int _capacity) {
        // Requests below CIR_DEF_SIZE are raised to it, so new CircularByteBuffer(100) still
        // allocates 2048 slots.
        capacity = Math.max(_capacity, CIR_DEF_SIZE);
        log.debug("<init> - capacity =" + capacity);
        bucket = new byte[capacity];
        reset();
    }

    /**
     * Reset indices.
     * 
     */
    public void reset() {
        synchronized (this) {
            in = 0;
            out = 0;
        }
    }

    /**
     * Return the size of the buffer
     *
     * @return int size of buffer
     */
    public int size() {
        synchronized (this) {
            // One slot is always left empty so that in == out can only mean empty. With capacity
            // 2048, in = 5 and out = 2040 give 2048 + 5 - 2040 = 13 bytes.
            if (in >= out) return in - out;
            else return capacity + in - out;
        }
    }

    /**
     * Adds data to the buffer
     *
     * @param data byte[]
     */
    public synchronized void add(byte[] data) {
        if (data == null) return;
        // Usable room is capacity - 1. An array that does not fit is dropped whole and logged, so
        // nothing is partly written.
        if (size() + data.length > capacity - 1) {
            log.error("add - (data[]) buffer is FULL!");
            return;
        }
        // The method already holds the lock on this, and the block re-enters it. No other add can
        // run between the room check above and these writes.
        synchronized (this) {
            for (int i = 0; i < data.length; ++i) {
                bucket[in] = data[i];
                if (++in > capacity - 1) in = 0;
            }
        }
    }

    /**
     * Adds data to the buffer
     *
     * @param data byte
     */
    public synchronized void add(byte data) {
        // The buffer is full at capacity - 1, the free slot that keeps full distinct from empty.
        if (size() == capacity - 1) {
            log.error("add - (data) buffer is FULL!");
            return;
        }
        synchronized (this) {
            bucket[in] = data;
            if (++in > capacity - 1) in = 0;
        }
    }

    /**
     * Returns data of a specified length from the buffer.
     *
     * @param count number of bytes requests
     * @return byte[]
     */
    public synchronized byte[] get(int count) {
        int len = size();
        // Either all or nothing. The result is null unless at least count bytes are queued, and
        // out is unchanged then. A count of 0 on a non-empty buffer gives an empty array.
        if (len == 0 || count > len) return null;
        byte[] result = new byte[count];
        synchronized (this) {
            for (int i = 0; i < count; ++i) {
                result[i] = bucket[out];
                if (++out > capacity - 1) out = 0;
            }
        }
        return result;
    }

    /**
     * Removes data from the buffer
     *
     * @param count int
     * @return String
     */
    public String getString(int count) {
        byte[] data = get(count);
        // Bytes are decoded with the platform default charset. A multi-byte character cut off at
        // count will not decode whole.
        return (data == null) ? null : new String(data);
    }

    /**
     * Returns data of a specified length from the buffer.
     * As opposed to get(), this method does not remove the data
     * from the buffer.
     *
     * @param count number of bytes to return
     * @return byte[]
     */
    public synchronized byte[] peek(int count) {
        int len = size();
        if (len == 0) return null;
        // Unlike get, a count larger than the content is cut down to what is present rather than
        // refused.
        if (count > len) count = len;
        byte[] result = new byte[count];
        // Walks a copy of out so the data stays queued.
        int tmp = out;
        synchronized (this) {
            for (int i = 0; i < count; ++i) {
                result[i] = bucket[tmp];
                if (++tmp > capacity - 1) tmp = 0;
            }
        }
        return result;
    }

    /**
     * Returns data from the buffer without removing it.
     *
     * @param count int
     * @return String
     */
    public String peekString(int count) {
        byte[] data = peek(count);
        return (data == null) ? null : new String(data);
    }

}
