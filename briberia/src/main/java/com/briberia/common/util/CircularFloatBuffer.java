package com.briberia.common.util;

import org.apache.log4j.Logger;

/**
 * Circular buffer of floats.
 * An instance of this class contains a float array which in essence
 * is a large collection of data. To ensure accurate data transfer, any data
 * additions and removals from this data structure must be synchronized
 * so as to prevent the multi-thread code from altering data values
 * before they complete the last operation. Furthermore, the "in" and
 * "out" dataPointers are used to index the next data packet position to
 * insert and to remove, respectively.
 * 
 */
public class CircularFloatBuffer {

	private static final Logger log = Logger.getLogger(CircularFloatBuffer.class);
	private static final int CIR_DEF_SIZE = 2048;
	/** data pointer to the next entry in the array */
	public int in;
	/** data pointer to the next out */
	public int out;
	/** capacity of buffer information */
	public int capacity;
	/** float array */
	public float[] bucket;

	/**
	 * Constructor
	 */
	public CircularFloatBuffer() {
		this(CIR_DEF_SIZE);
	}

	/**
	 * Constructor with specified capacity
	 *
	 * @param _capacity int
	 */
	public CircularFloatBuffer(int _capacity) {
		// Unlike CircularByteBuffer, the capacity is used as given, with no minimum. Usable room
		// is capacity - 1, so a capacity of 1 holds nothing.
		capacity = _capacity;
		log.debug("<init> - capacity =" + capacity);
		bucket = new float[capacity];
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
	 * Return whether or not buffer is full.
	 *
	 * @return boolean
	 */
	public boolean isFull() {
		// Full means capacity - 1, not capacity, because one slot stays free so that in == out
		// means empty.
		return (capacity - 1 == size());
	}

	/**
	 * Return the size of the buffer. The way this works is that it
	 * should always compare the in index to the out index
	 *
	 * @return int size of buffer
	 */
	public int size() {
		synchronized (this) {
			// Wrapped case example: capacity 10, in = 3, out = 8 gives 10 + 3 - 8 = 5 values.
			if (in >= out) return in - out;
			else return capacity + in - out;
		}
	}

	/**
	 * Return the bucket
	 *
	 * @return float[]
	 */
	public float[] getBucket() {
		// This is the live backing array, not a copy. Its valid values run from out up to in,
		// wrapping past the end.
		return bucket;
	}

	/**
	 * Adds data to the buffer
	 *
	 * @param data float[]
	 */
	public synchronized void add(float[] data) {
		if (data == null) return;
		// An array that does not fit in the capacity - 1 usable slots is dropped whole and logged.
		if (size() + data.length > capacity - 1) {
			log.error("add - (data[]) buffer is FULL!");
			return;
		}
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
	 * @param data float
	 */
	public synchronized void add(float data) {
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
	 * @param count number of values to return
	 * @return float[]
	 */
	public synchronized float[] get(int count) {
		int len = size();
		// The result is null unless at least count values are queued, and out is left unchanged
		// then.
		if (len == 0 || count > len) return null;
		float[] result = new float[count];
		synchronized (this) {
			for (int i = 0; i < count; ++i) {
				result[i] = bucket[out];
				if (++out > capacity - 1) out = 0;
			}
		}
		return result;
	}

	/**
	 * Removes a float piece of data from the buffer. The use of a synchronize
	 * block helps prevent issues when this is used with multiple threads.
	 * @return float, or Float.NaN when the buffer is empty
	 */
	public synchronized float get() {
		// NaN signals empty, so a stored NaN cannot be told apart from an empty buffer by the
		// result alone.
		if (in == out) return Float.NaN;
		float result = bucket[out];
		if (++out > capacity - 1) out = 0;
		return result;
	}

	/**
	 * Returns data of a specified length from the buffer.
	 * As opposed to get(), this method does not remove the data
	 * from the buffer.
	 *
	 * @param count number of values to return
	 * @return float[]
	 */
	public synchronized float[] peek(int count) {
		int len = size();
		if (len == 0) return null;
		// A count larger than the content is cut down to what is present.
		if (count > len) count = len;
		float[] result = new float[count];
		int tmp = out;
		synchronized (this) {
			for (int i = 0; i < count; ++i) {
				result[i] = bucket[tmp];
				if (++tmp > capacity - 1) tmp = 0;
			}
		}
		return result;
	}

}
