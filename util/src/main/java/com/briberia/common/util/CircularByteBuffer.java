/*
 * Stores bytes in a fixed-size ring array, with in as the next write slot and out as the next read
 * slot, and both wrap to 0 after capacity - 1. One slot stays unused so that in == out means
 * empty, which means at most capacity - 1 bytes fit. Writers call add, readers call get to remove
 * bytes or peek to copy them, and these methods take this object's lock.
 */
package com.briberia.common.util;

import org.apache.log4j.Logger;

public class CircularByteBuffer  {
  private static final Logger log = Logger.getLogger(CircularByteBuffer.class);
  private static final int CIR_DEF_SIZE = 2048;

  public int in;
  public int out;
  public int capacity;

  public byte [] bucket;

  public CircularByteBuffer()
  {
    this(CIR_DEF_SIZE);
  }

  public CircularByteBuffer(int _capacity)
  {
    super();
    // Requests below 2048 are raised to 2048, so new CircularByteBuffer(100) still allocates 2048
    // slots.
    capacity = Math.max(_capacity, CIR_DEF_SIZE);
    log.debug("<init> - capacity =" + capacity);
    bucket = new byte[capacity];

    reset();
  }

  public void reset()
  {
    synchronized(this) {
      in  = 0;
      out = 0;
    }
  }

  public int size()
  {
    synchronized(this) {
      // When the write index has wrapped behind the read index, the stored span runs across the
      // end of the array; e.g. capacity 2048, in 5 and out 2040 gives 2048 + 5 - 2040 = 13.
      if( in >= out ) {
        return(in - out);
      }
      return(capacity+in-out);
    }
  }

  public synchronized void add (byte [] data)
  {
    if( data != null ) {
      // The array is written only if all of it fits; otherwise none of it is stored and only an
      // error is logged.
      if (size() + data.length <= capacity - 1) {
        synchronized(this) {
          for(int i = 0; i < data.length; i++) {
            bucket[in] = data[i];
            if(++in > capacity - 1) {
              in = 0;
            }
          }
        }
      }
      else {
        log.error("add - (data[]) buffer is FULL!");
      }

    }
  }

  public synchronized void add (byte data)
  {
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

  public synchronized byte [] get(int count)
  {
    int len = size();

    if( len == 0) {
      return null;
    }
    // Unlike peek, a request larger than the stored count returns null and consumes nothing.
    if (count > len) {
      return null;
    }

    byte [] result = new byte[ count ];
    synchronized(this) {
      for( int i = 0; i < count; i++ ) {
        result[i] = bucket[out];
        if( ++out > capacity - 1 ) {
          out = 0;
        }
      }
    }
    return result;
  }

  public String getString(int count)
  {
    byte [] data = get(count);
    if (data == null) {
      return null;
    }
    // Decodes with the platform default charset.
    return new String(data);
  }

  public synchronized byte [] peek(int count)
  {
    int len = size();
    if( len == 0) {
      return null;
    }
    if (count > len) {
      count = len;
    }

    byte [] result = new byte[count];
    // Reads through a copy of out, so the bytes stay in the buffer for the next get.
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

  public String peekString(int count)
  {
    byte [] data = peek(count);
    if (data == null) {
      return null;
    }
    return new String(data);
  }

}
