/*
 * Runs EthConnectionManager's main in its own JVM, with loopback server sockets acting as frames
 * and EchoProtocol as the protocol class, so each block a frame sends comes back to it.
 * startManager builds the command line and writes the output to manager.log, workDir gives each
 * test an emptied folder under target, and frame writes one Frame element of the Lab1.xml that a
 * test places in that folder.
 */
package com.briberia.stubs.ethcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.briberia.common.ethcomm.EthConnectionManager;
import com.briberia.common.util.FileUtilities;

/** The manager started as its main does, with frames listening on 127.0.0.1. */
public class EthConnectionManagerTest {

	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** Start the manager "Lab 1" in its own JVM with the given JVM options, working in the given folder. */
	static Process startManager(File dir, String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.rmi.server.hostname=127.0.0.1"));
		command.addAll(Arrays.asList(options));
		command.addAll(Arrays.asList(EthConnectionManager.class.getName(), "Lab", "1", "9100", EchoProtocol.class.getName()));
		return new ProcessBuilder(command)
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "manager.log")).start();
	}

	static File workDir(String name) throws Exception {
		File dir = new File("target/" + name);
		// Removes what an earlier run left, so old logs and configuration cannot change the
		// result.
		FileUtilities.deleteDir(dir);
		dir.mkdirs();
		return dir;
	}

	static String frame(String name, int port) {
		return "<Frame name=\"" + name + "\" address=\"127.0.0.1\" port=\"" + port + "\" state=\"online\"/>";
	}

	@Test
	public void relaysFrameDataAndConnectsFrameThatListensLater() throws Exception {
		// The f1 port listens from the start, while the f2 port is found free and closed again, so
		// the manager's first attempt to reach f2 finds nothing listening.
		ServerSocket frame = new ServerSocket(0, 5, LOOPBACK);
		ServerSocket free = new ServerSocket(0, 5, LOOPBACK);
		int latePort = free.getLocalPort();
		free.close();
		File dir = workDir("eth-relay");
		FileUtilities.writeToFile("<EthManager name=\"Lab\" id=\"1\" clazz=\"" + EchoProtocol.class.getName() + "\">"
				+ frame("f1", frame.getLocalPort()) + frame("f2", latePort) + "</EthManager>", new File(dir, "Lab1.xml"));
		Process manager = startManager(dir);
		try {
			frame.setSoTimeout(20000);
			// The manager has to connect to f1 on its own; readFully waits for all four echoed
			// bytes or fails on the 10 second timeout.
			Socket link = frame.accept();
			link.setSoTimeout(10000);
			link.getOutputStream().write("ping".getBytes());
			byte[] echo = new byte[4];
			new DataInputStream(link.getInputStream()).readFully(echo);
			assertEquals("ping", new String(echo));

			// Opening f2's port only now checks that the manager retries a frame that refused its
			// first connection; accept fails after 20 seconds otherwise.
			ServerSocket late = new ServerSocket(latePort, 5, LOOPBACK);
			late.setSoTimeout(20000);
			late.accept().close();
			late.close();
		} finally {
			// Stops the child JVM even when an assertion has failed.
			manager.destroy();
			frame.close();
		}
	}

	@Test
	public void failedLoginStartsNoServer() throws Exception {
		File dir = workDir("eth-login");
		File config = new File(dir, "login.conf");
		// The iControl entry names KeyStoreLoginModule with no options; the login is expected to
		// fail, so the manager JVM must exit within 30 seconds instead of staying up.
		FileUtilities.writeToFile("iControl {\n  com.sun.security.auth.module.KeyStoreLoginModule required;\n};\n", config);
		Process manager = startManager(dir, "-Djava.security.auth.login.config=" + config.getAbsolutePath());
		try {
			assertTrue(manager.waitFor(30, TimeUnit.SECONDS));
		} finally {
			manager.destroy();
		}
	}

}
