/*
 * Tests the preferences facade singleton: values by node path and key, int arrays kept as strings,
 * node removal, and saving and loading a file. Saving and loading work only while the system
 * property icontrol.preferences.useSecondaryFile is "true"; the @After method clears it, so a test
 * that sets it can't enable files for the next test.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;

public class PreferencesFacadeTest {

	/**
	 * The instance is shared, so values written by one test stay visible to others; each test uses
	 * its own node path.
	 */
	private final PreferencesFacade prefs = PreferencesFacade.getInstance();

	@After
	public void clearGate() {
		System.clearProperty("icontrol.preferences.useSecondaryFile");
	}

	@Test
	public void putGet() throws Exception {
		prefs.put("test/node", "key", "value");
		assertEquals("value", prefs.get("test/node", "key", "def"));
		assertEquals("def", prefs.get("test/none", "key", "def"));
		prefs.putStringBasedIntArray("test/node", "ints", new int[] {1, 2, 3});
		assertArrayEquals(new int[] {1, 2, 3}, prefs.getStringBasedIntArray("test/node", "ints", null));
		// "x" is not a number and is skipped, leaving 4 and 6.
		assertArrayEquals(new int[] {4, 6}, PreferencesFacade.stringToInts("4,x,6", ","));
		// Putting null removes the key, so the default comes back.
		prefs.put("test/node", "key", null);
		assertEquals("def", prefs.get("test/node", "key", "def"));
		prefs.remove("test/node");
		assertFalse(prefs.pathExists("test/node"));
	}

	@Test
	public void fileSaveAndLoadOnlyWhenEnabled() {
		File file = new File("target/prefs-test/preferences.xml");
		file.delete();
		prefs.put("test/file", "key", "saved");
		// With the property unset, save reports false and creates no file.
		assertFalse(prefs.saveFile(file.getPath()));
		assertFalse(file.exists());

		System.setProperty("icontrol.preferences.useSecondaryFile", "true");
		assertTrue(prefs.saveFile(file.getPath()));
		prefs.put("test/file", "key", "changed");
		// Loading the saved file replaces "changed" with the saved value.
		prefs.loadFile(file.getPath());
		assertEquals("saved", prefs.get("test/file", "key", null));

		prefs.put("test/file", "key", "changed");
		// With the property cleared, load does nothing and the value stays "changed".
		clearGate();
		prefs.loadFile(file.getPath());
		assertEquals("changed", prefs.get("test/file", "key", null));
	}

	@Test
	public void fileLockedElsewhereIsLeftIntact() throws Exception {
		System.setProperty("icontrol.preferences.useSecondaryFile", "true");
		File file = new File("target/prefs-test/locked.xml");
		assertTrue(prefs.saveFile(file.getPath()));
		long length = file.length();
		RandomAccessFile other = new RandomAccessFile(file, "rw");
		try {
			// Another channel holds an exclusive lock, so save must report false and leave the
			// file at its earlier length.
			other.getChannel().lock();
			assertFalse(prefs.saveFile(file.getPath()));
		} finally {
			other.close();
		}
		assertEquals(length, file.length());
	}

}
