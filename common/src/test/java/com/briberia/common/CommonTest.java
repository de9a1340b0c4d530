/*
 * Checks common helpers: resource lookup in added bundles, the single-instance hand-off in
 * RunOnce, UniversalURL parsing for protocols that java.net has no handler for, and the host
 * address, IPv4 address and cursor helpers. Each test sets up its own objects.
 */
package com.briberia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.briberia.common.cursor.CustomCursorFactory;

public class CommonTest {

	@Test
	public void resourceStringsAndColors() {
		// The bundle is loaded through this class's loader, and getColor is expected to turn the
		// bundle's hex text into the matching Color.
		Resource.addResourceBundle("com.briberia.common.test_res", getClass().getClassLoader());
		assertEquals("Monitor", Resource.getString("title"));
		assertEquals("#FF0000", Resource.getString("alarm.color"));
		assertEquals(Color.RED, Resource.getColor("alarm.color"));
		// A key that no added bundle holds must throw MissingResourceException rather than give
		// null; the assertTrue(false) is reached only when nothing is thrown.
		try {
			Resource.getString("missing");
			assertTrue("missing key found", false);
		} catch (MissingResourceException expected) {
		}
	}

	@Test
	public void runOnceSecondInstanceHandsItsMapToTheFirst() throws Exception {
		// Binding port 0 gets a free port from the system, which is released again so the first
		// RunOnce can listen on it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		RunOnce first = new RunOnce(port, null);
		final BlockingQueue<Object> requests = new ArrayBlockingQueue<Object>(2);
		first.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (RunOnce.REQUEST_EVENT.equals(event.getPropertyName())) requests.add(event.getNewValue());
			}
		});
		Thread.sleep(300);
		// This stray client sends a line that is not a request; the test expects it to be dropped,
		// since poll below must return the second JVM's map.
		Socket stray = new Socket(InetAddress.getLoopbackAddress(), port);
		stray.getOutputStream().write("hello\n".getBytes());
		stray.close();
		// Starts a second JVM running RunOnce's main on the same port with a marker property,
		// whose property map is expected to arrive as the REQUEST_EVENT value and whose exit code
		// must be 0.
		Process second = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-DRUN_ONCE_PORT=" + port, "-Dsecond.run=yes",
				RunOnce.class.getName()).redirectErrorStream(true).start();
		// poll gives null after 20 seconds, which then fails on the next line with a
		// NullPointerException.
		Map request = (Map) requests.poll(20, TimeUnit.SECONDS);
		assertEquals("yes", request.get("second.run"));
		assertTrue(second.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		assertTrue(first.m_listener.getInetAddress().isLoopbackAddress());
		first.terminate();
	}

	@Test
	public void urlWithUnknownProtocol() throws Exception {
		// rtp still splits into protocol, host, port and path, url() gives null instead of a
		// java.net.URL, and toString gives back the text unchanged.
		UniversalURL url = new UniversalURL("rtp://streams.example:3200/video/data");
		assertEquals("rtp", url.getProtocol());
		assertEquals("streams.example", url.getHost());
		assertEquals(3200, url.getPort());
		assertEquals("/video/data", url.getPath());
		assertNull(url.url());
		assertEquals("rtp://streams.example:3200/video/data", url.toString());
		assertEquals("http", new UniversalURL("http://a/b").url().getProtocol());
		try {
			// Text without a protocol must throw MalformedURLException.
			new UniversalURL("no protocol");
			assertTrue("accepted", false);
		} catch (MalformedURLException expected) {
		}
	}

	@Test
	public void addressesAndCursors() throws Exception {
		IPUtil ip = new IPUtil();
		// IPUtil is compared with InetAddress.getLocalHost, so the test needs a resolvable local
		// host name.
		assertEquals(InetAddress.getLocalHost().getHostName(), ip.getHostName());
		assertEquals(InetAddress.getLocalHost().getHostAddress(), ip.getIPAddress());
		IPV4Addr addr = new IPV4Addr("10.1.2.3");
		assertEquals("10.1.2.3", addr.toString());
		assertTrue(addr.compare(new IPV4Addr(10, 1, 2, 3)));
		// Malformed input is not rejected: a part that is not a number becomes 0, and text that is
		// not dotted IPv4, such as an IPv6 address, gives 0.0.0.0.
		assertEquals("0.1.2.3", new IPV4Addr("x.1.2.3").toString());
		assertEquals("0.0.0.0", new IPV4Addr("::1").toString());
		// The MAC must be empty or exactly 12 hex digits with no separators; the value is also the
		// failure message.
		assertTrue(ip.getMAC(), ip.getMAC().matches("([0-9A-Fa-f]{12})?"));
		assertEquals(Cursor.WAIT_CURSOR, CustomCursorFactory.getInstance().getCursor(Cursor.WAIT_CURSOR).getType());
	}

}
