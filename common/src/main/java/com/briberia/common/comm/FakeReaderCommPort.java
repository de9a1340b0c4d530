/*
 * Simulates a device behind a serial port on its own thread. Each pass drains what the client
 * wrote, hands it to processReader as text, and now and then calls generateFakeData. Subclasses
 * push replies through dataReady, which fills the input buffer and fires DATA_AVAILABLE to the
 * listener. Subclasses must call start to begin the thread, and close stops it.
 */
package com.briberia.common.comm;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.comm.SerialPortEvent;

import org.apache.log4j.Logger;

/**
 * Fake comm port that hands the written output to a BufferedReader, because a thread is reading the output buffer.
 */
public abstract class FakeReaderCommPort extends FakeSerialPort implements Runnable {
    private static final Logger log = Logger.getLogger(FakeReaderCommPort.class);
    protected SerialPortEvent m_DataReady;
    private volatile boolean m_Running = false;
    protected int m_GenerateData = 20;
    protected int m_SampleRate = 200;
    public int m_DisconnectTime = 10000;
    public int m_DisconnectPeriod = 30000;

    public FakeReaderCommPort() {
        super(1024, 256);
        m_DataReady = new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true);
    }

    protected void start() {
        Thread aThread = new Thread(this, "FakeReaderCommPort");
        aThread.start();
    }

    @Override
    public synchronized void close() {
        m_Running = false;
        super.close();
    }

    protected abstract void processReader(BufferedReader bufReader_);

    public void run() {
        int i = m_GenerateData;
        synchronized (this) {
            m_Running = true;
        }

        // Counts down by m_SampleRate each pass: with 30000 and 200 it reaches 0 after 150 passes,
        // and the next batch of output is then dropped (already reset) while the thread sleeps
        // m_DisconnectTime before the count is restored.
        int disconnectPeriod = m_DisconnectPeriod;

        while (m_Running) {
            try {
                if (m_OutputStream.size() > 0) {
                    BufferedReader bufReader;
                    // grab reader
                    synchronized (m_OutputStream) {
                        // Copy and reset happen under the stream's own lock, which
                        // ByteArrayOutputStream writes also take, so bytes written between them
                        // are not lost.
                        StringReader strReader = new StringReader(m_OutputStream.toString());
                        bufReader = new BufferedReader(strReader);
                        m_OutputStream.reset();
                    }

                    if (disconnectPeriod > 0) {
                        processReader(bufReader);
                    } else {
                        // Disconnected!!
                        Thread.sleep(m_DisconnectTime);
                        disconnectPeriod = m_DisconnectPeriod;
                    }
                }
            } catch (Exception e) {
                log.error("run", e);
            }

            try {
                // periodically generate fake data and send it back
                if (i-- == 0) {
                    // i is tested before it is decremented, so with 20 this runs on every 21st
                    // pass, at least 4.2 s apart at 200 ms.
                    generateFakeData();
                    i = m_GenerateData;
                }

                Thread.sleep(m_SampleRate);
                disconnectPeriod -= m_SampleRate;
            } catch (Exception e) {
            }
        }

    }

    protected abstract void generateFakeData();

    /**
     * buf_ must fit in m_InBuf or arraycopy throws; any unread earlier reply is overwritten, and
     * null returns without an event.
     */
    protected void dataReady(byte[] buf_) {
        if (buf_ == null)
            return;

        synchronized (m_InputStream) {
            System.arraycopy(buf_, 0, m_InBuf, 0, buf_.length);
            m_InputStream.reset(buf_.length);
        }

        if (m_Lsnr != null) {
            m_Lsnr.serialEvent(m_DataReady);
        }
    }

}
