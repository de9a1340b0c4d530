/*
 * Uses the same ring layout as the byte ring in this package, but holds floats. in is the next
 * write slot and out is the next read slot, and one slot stays free, so a full buffer holds
 * capacity - 1 values and in == out means empty. add stores values, get removes them, peek copies
 * them without removing, and isFull reports when size reaches capacity - 1.
 */
package com.briberia.common.util;

import org.apache.log4j.Logger;

public class CircularFloatBuffer  {
  private static final Logger log = Logger.getLogger(CircularFloatBuffer.class);
  private static final int CIR_DEF_SIZE = 2048;

  public int in;
  public int out;
  public int capacity;

  public float [] bucket;

  public CircularFloatBuffer()
  {
    this(CIR_DEF_SIZE);
  }

  public CircularFloatBuffer(int _capacity)
  {
    super();
    // Unlike the byte ring, the requested capacity is used as given, with no 2048 minimum; a
    // capacity of 1 can hold nothing because capacity - 1 is 0.
    capacity = _capacity;
    log.debug("<init> - capacity =" + capacity);
    bucket = new float[capacity];

    reset();
  }

  public void reset() {
    synchronized(this) {
      in  = 0;
      out = 0;
    }
  }

  public boolean isFull() {
    return (capacity - 1 == size());
  }

  public int size() {
    synchronized(this) {
      if( in >= out ) {
        return(in - out);
      }
      return(capacity+in-out);
    }
  }

  /**
   * Returns the live backing array, not a copy; slot order follows the ring indices, not read
   * order.
   */
  public float [] getBucket() {
    return bucket;
  }

  public synchronized void add (float [] data) {
    if( data != null ) {
      // All-or-nothing: e.g. capacity 10 with 7 stored rejects a 3-element array, since 7 + 3 > 9.
      if (size() + data.length > capacity - 1) {
        log.error("add - (data[]) buffer is FULL!");
      }
      else {
        synchronized(this) {
          for(int i = 0; i < data.length; i++) {
            bucket[in] = data[i];
            if(++in > capacity - 1) {
              in = 0;
            }
          }
        }
      }
    }
  }

  public synchronized void add (float data) {
    if (size() != capacity - 1) {
      synchronized(this) {
        bucket[in] = data;
        if( ++in > capacity - 1) {
          in = 0;
        }
        return;
      }
    }
    log.error("add - (data) buffer is FULL!");
  }

  public synchronized float [] get(int count) {
    int len = size();

    if( len == 0) {
      return null;
    }
    // A request for more than is stored returns null without consuming anything.
    if (count > len) {
      return null;
    }

    float [] result = new float[ count ];
    synchronized(this) {
      for(int i = 0; i < count; i++) {
        result[i] = bucket[out];
        if( ++out > capacity - 1) {
          out = 0;
        }
      }
    }
    return result;
  }

  public synchronized float get() {
    // NaN marks an empty buffer, so this call alone cannot tell a stored NaN apart from an empty
    // buffer.
    if (in == out) {
      return Float.NaN;
    }
    float result = bucket[out];

    if( ++out > capacity - 1) {
      out = 0;
    }
    return result;
  }

  public synchronized float [] peek(int count)
  {
    int len = size();
    if (len == 0) {
      return null;
    }
    // Clamps instead of failing, so the result may be shorter than count.
    if (count > len) {
      count = len;
    }

    float [] result = new float[count];
    int tmp = out;
    synchronized(this) {
      for (int i = 0; i < count; i++) {
        result[i] = bucket[tmp];
        if (++tmp > capacity - 1) {
          tmp = 0;
        }
      }
    }
    return result;
  }
}
