/*
 * Checks the fake serial ports served through the javax.comm port registry, and the byte checksum
 * of SerialPortComm.
 */
package com.briberia.common.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import org.junit.Test;

public class FakeCommTest {

	/**
	 * Opens the first registered port whose name matches, giving null when no name matches or when
	 * the driver returns no port for it.
	 */
	static SerialPort open(String name) {
		for (Enumeration e = CommPortIdentifier.getPortIdentifiers(); e.hasMoreElements();) {
			CommPortIdentifier id = (CommPortIdentifier) e.nextElement();
			if (id.getName().equals(name)) return (SerialPort) id.open("test", 1000);
		}
		return null;
	}

	@Test
	public void fakePortAnswersCommandLine() throws Exception {
		// IRD3384 and Alteia are opened without being added, so init is expected to register them;
		// a name added with no simulation behind it, such as Unknown, opens as null.
		FakeCommDriver.init();
		FakeCommDriver.instance.addSerialPort("CP7585-1");
		FakeCommDriver.instance.addSerialPort("Unknown");
		assertNull(open("Unknown"));
		assertNotNull(open("Alteia"));

		// Each port must echo a written command with its newline turned into CR LF and signal it
		// with a DATA_AVAILABLE event; the queue lets the test wait for the listener.
		for (String name : new String[] {"IRD3384", "CP7585-1"}) {
			SerialPort port = open(name);
			final BlockingQueue<SerialPortEvent> events = new ArrayBlockingQueue<SerialPortEvent>(4);
			port.addEventListener(new SerialPortEventListener() {
				public void serialEvent(SerialPortEvent event) {
					events.add(event);
				}
			});
			port.getOutputStream().write("STATUS?\n".getBytes());
			SerialPortEvent event = events.poll(5, TimeUnit.SECONDS);
			assertEquals(SerialPortEvent.DATA_AVAILABLE, event.getEventType());
			InputStream in = port.getInputStream();
			// available() sizes the buffer, so the whole reply must already be buffered when the
			// event arrives.
			byte[] reply = new byte[in.available()];
			in.read(reply);
			assertEquals("STATUS?\r\n", new String(reply));
			port.close();
		}
	}

	@Test
	public void checksumWrapsToByte() {
		// The bytes are added and only the low byte is kept: -1 sums the whole array, 2 only the
		// first two (1+2=3), and 100+100+100=300 wraps to 300-256=44.
		assertEquals(6, SerialPortComm.checksum(new byte[] {1, 2, 3}, -1));
		assertEquals(3, SerialPortComm.checksum(new byte[] {1, 2, 3}, 2));
		assertEquals((byte) 300, SerialPortComm.checksum(new byte[] {100, 100, 100}, -1));
	}

}
