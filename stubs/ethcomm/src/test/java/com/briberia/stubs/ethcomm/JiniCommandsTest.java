/*
 * Drives one manager end to end: the stub lookup service runs in this JVM, the manager in its own
 * JVM, and a loopback server socket acts as frame f1. Commands go through JiniClient.main, and
 * each step checks the published frame list and the saved Lab1.xml. frames renders each frame as
 * name userState/status, and awaitFrames polls that text, since the published list can lag a
 * command.
 */
package com.briberia.stubs.ethcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;

import org.junit.Test;

import com.briberia.common.util.FileUtilities;
import com.briberia.icontrol.service.MTServiceInterface;
import com.briberia.icontrol.service.device.IPDeviceData;
import com.briberia.stubs.jini.JiniClient;
import com.briberia.stubs.jini.LookupService;

/** The manager's commands sent through the proxy that the lookup service hands out. */
public class JiniCommandsTest {

	static String frames(MTServiceInterface manager) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Iterator it = JiniClient.frames(manager).iterator(); it.hasNext();) {
			IPDeviceData frame = (IPDeviceData) it.next();
			text.append(frame.name).append(' ').append(frame.userState).append('/').append(frame.status);
		}
		return text.toString();
	}

	static void awaitFrames(MTServiceInterface manager, String expected) throws Exception {
		// Polls 100 times at 100 ms, and the final assertEquals reports the last text when it
		// never matched.
		for (int i = 0; i < 100 && !expected.equals(frames(manager)); i++) Thread.sleep(100);
		assertEquals(expected, frames(manager));
	}

	@Test
	public void addStandbyOnlineRemove() throws Exception {
		// Set before the lookup service exports anything, so its RMI stubs use loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Thread lookup = new Thread() {
			public void run() {
				try {
					LookupService.main(new String[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// Daemon, so the lookup thread cannot keep the test JVM alive.
		lookup.setDaemon(true);
		lookup.start();
		File dir = EthConnectionManagerTest.workDir("eth-jini");
		File xml = new File(dir, "Lab1.xml");
		Process process = EthConnectionManagerTest.startManager(dir);
		ServerSocket frame = new ServerSocket(0, 5, EthConnectionManagerTest.LOOPBACK);
		frame.setSoTimeout(20000);
		try {
			MTServiceInterface manager = null;
			// Registration takes time, so find is retried every 200 ms for up to 30 seconds.
			for (int i = 0; i < 150 && manager == null; i++) {
				Thread.sleep(200);
				manager = JiniClient.find("Lab");
			}
			assertNotNull("manager not registered", manager);
			// No Lab1.xml is written in this folder, so the manager starts with no frames.
			assertEquals("", frames(manager));

			// Five arguments make JiniClient send add with a frame that carries address and port;
			// 1/1 is userState online and status connected.
			JiniClient.main(new String[] {"Lab", "add", "f1", "127.0.0.1", "" + frame.getLocalPort()});
			Socket link = frame.accept();
			awaitFrames(manager, "f1 1/1");

			// standby must close the manager's side of the link, so read gives -1 for end of
			// stream; both numbers drop to 0, and the standby state is also saved to Lab1.xml.
			JiniClient.main(new String[] {"Lab", "standby", "f1"});
			link.setSoTimeout(10000);
			assertEquals(-1, link.getInputStream().read());
			awaitFrames(manager, "f1 0/0");
			assertTrue(new String(FileUtilities.loadBytes(xml)).contains("name=\"f1\" address=\"127.0.0.1\" port=\""
					+ frame.getLocalPort() + "\" state=\"standby\""));

			// online reconnects, so a second accept on the same server socket succeeds.
			JiniClient.main(new String[] {"Lab", "online", "f1"});
			frame.accept();
			awaitFrames(manager, "f1 1/1");

			// remove must drop f1 both from the published list and from the saved file.
			JiniClient.main(new String[] {"Lab", "remove", "f1"});
			awaitFrames(manager, "");
			assertFalse(new String(FileUtilities.loadBytes(xml)).contains("f1"));
		} finally {
			process.destroy();
			frame.close();
		}
	}

}
