/*
 * Provides a javax.comm SerialPort backed by memory instead of hardware: bytes the client writes
 * collect in a growable ByteArrayOutputStream, and reads come from a ByteArrayInputStream over the
 * fixed m_InBuf, which subclasses refill and then re-limit with LocalIS.reset. Line-state queries
 * report fixed values, most configuration and notification calls ignore their arguments, and a
 * single listener is held for subclasses to notify.
 */
package com.briberia.common.comm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;

public abstract class FakeSerialPort extends SerialPort
{
    /**
     * Lets the readable length be set after new bytes are copied into the shared array.
     */
    static class LocalIS extends ByteArrayInputStream
    {
        public LocalIS(byte buf_[])
        {
            super(buf_);
            }

        /**
         * Rewinds to the mark, position 0 unless mark was called, then limits reading to the first
         * n_ bytes; after copying 5 bytes, reset(5) makes available() return 5.
         */
        public void reset(int n_)
        {
            super.reset();
            count = n_;
            }
    }

    /**
     * Only one listener is kept; addEventListener replaces any earlier one.
     */
    protected SerialPortEventListener m_Lsnr;
    protected byte m_InBuf[];
    protected LocalIS m_InputStream;
    protected ByteArrayOutputStream m_OutputStream;

    public FakeSerialPort(int inBufSize_,int outBufSize_) {
        // name is the CommPort field that getName returns.
        name = "FakeSerialPort";
        m_InBuf = new byte[inBufSize_];
        // Until the first reset, count equals the array length, so a read before any reply returns
        // inBufSize_ zero bytes.
        m_InputStream = new LocalIS(m_InBuf);
        // outBufSize_ is only the starting capacity; the stream grows as the client writes.
        m_OutputStream = new ByteArrayOutputStream(outBufSize_);
    }

    public void addEventListener(SerialPortEventListener lsnr_)
    {
        m_Lsnr = lsnr_;
    }

    public int getBaudRate()
    {
        return 112000;
    }

    public int getDataBits()
    {
        return DATABITS_8;
    }

    public int getFlowControlMode()
    {
        return FLOWCONTROL_NONE;
    }

    public int getParity()
    {
        return PARITY_NONE;
    }

    public int getStopBits()
    {
        return 0;
    }

    public boolean isCD()
    {
        return true;
    }

    public boolean isCTS()
    {
        return true;
    }

    public boolean isDSR()
    {
        return true;
    }

    public boolean isDTR()
    {
        return true;
    }

    public boolean isRI()
    {
        return true;
    }

    public boolean isRTS()
    {
        return true;
    }

    public void notifyOnBreakInterrupt(boolean flag_)
    {
        }

    public void notifyOnCarrierDetect(boolean flag_)
    {
        }

    public void notifyOnCTS(boolean flag_)
    {
        }

    public void notifyOnDataAvailable(boolean flag_)
    {
        }

    public void notifyOnDSR(boolean flag_)
    {
        }

    public void notifyOnFramingError(boolean flag_)
    {
        }

    public void notifyOnOutputEmpty(boolean flag_)
    {
        }

    public void notifyOnOverrunError(boolean flag_)
    {
        }

    public void notifyOnParityError(boolean flag_)
    {
        }

    public void notifyOnRingIndicator(boolean flag_)
    {
        }

    public void removeEventListener()
    {
        }

    public void sendBreak(int i_)
    {
        }

    public void setDTR(boolean flag_)
    {
        }

    public void setFlowControlMode(int i_)
    {
        }

    public void setRTS(boolean flag_)
    {
        }

    public void setSerialPortParams(int i_,int j_,int k_,int l_)
    {
        }


    /////////////////////////////////////////////////////////////////////////
    // CommPort abstract base class methods ...
    /////////////////////////////////////////////////////////////////////////

    public void close()
    {
        super.close();
    }

    public void disableReceiveFraming()
    {
        }

    public void disableReceiveThreshold()
    {
        }

    public void disableReceiveTimeout()
    {
        }

    public void enableReceiveFraming(int i_)
    {
        }

    public void enableReceiveThreshold(int i_)
    {
        }

    public void enableReceiveTimeout(int j_)
    {
        }

    public int getInputBufferSize()
    {
        // Reports the fixed array size; setInputBufferSize does not change it.
        return m_InBuf.length;
    }

    public InputStream getInputStream()
    {
        return m_InputStream;
    }

    public int getOutputBufferSize()
    {
        return 0;
    }

    public OutputStream getOutputStream()
    {
        // The same stream is returned on every call, so everything the client writes lands in the
        // one buffer subclasses drain.
        return m_OutputStream;
    }

    public int getReceiveFramingByte()
    {
        return 0;
    }

    public int getReceiveThreshold()
    {
        return 0;
    }

    public int getReceiveTimeout()
    {
        return 0;
    }

    public boolean isReceiveFramingEnabled()
    {
        return false;
    }

    public boolean isReceiveThresholdEnabled()
    {
        return false;
    }

    public boolean isReceiveTimeoutEnabled()
    {
        return false;
    }

    public void setInputBufferSize(int i_)
    {
        }

    public void setOutputBufferSize(int i_)
    {
        }
}
