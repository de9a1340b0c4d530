/*
 * Checks util classes: the XmlUtil XPath and attribute helpers, UnZipUtility, saving and loading
 * in PreferencesFacade, FileUtilities.moveDir, the circular buffers and ResizeableList. The tests
 * work in folders under target, and the preference tests share the PreferencesFacade singleton.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/** The behaviour of this older copy where it differs from the main one. */
public class UtilCopyTest {

	@Test
	public void xalanXPath() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new java.io.ByteArrayInputStream("<root><item id=\"7\">seven</item></root>".getBytes()));
		// xpathString gives the text of the first match and xpathInt parses it; the form with a
		// default returns -1 here because "seven" is not a number, and a path with no match gives
		// an empty string, not null.
		assertEquals("seven", XmlUtil.xpathString(doc, "/root/item[@id='7']"));
		assertEquals(7, XmlUtil.xpathInt(doc, "/root/item/@id"));
		assertEquals(-1, XmlUtil.xpathInt(doc, "/root/item", -1));
		assertEquals("", XmlUtil.xpathString(doc, "/root/none"));
	}

	@Test
	public void attributeRoundTripKeepsEntityText() {
		// Encoding and then decoding must give back the input, even when the input already holds
		// an entity reference.
		assertEquals("a &lt; b", XmlUtil.decodeXMLAttribute(XmlUtil.encodeXMLAttribute("a &lt; b")));
	}

	@Test
	public void unZipUtilityRefusesEntryOutsideDirectory() throws Exception {
		File base = new File("target/unzip-test/inner");
		base.mkdirs();
		File outside = new File("target/unzip-test/outside.txt");
		outside.delete();
		File zip = new File(base, "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The first entry climbs out of the folder with ../ and must not be written; the plain and
		// the nested entries must be extracted beside the zip.
		out.putNextEntry(new ZipEntry("../outside.txt"));
		out.write('x');
		out.putNextEntry(new ZipEntry("inside.txt"));
		out.write('y');
		out.putNextEntry(new ZipEntry("sub/deep.txt"));
		out.write('z');
		out.close();
		UnZipUtility.main(new String[] {zip.getPath()});
		assertFalse(outside.exists());
		assertTrue(new File(base, "inside.txt").exists());
		assertTrue(new File(base, "sub/deep.txt").exists());
	}

	@Test
	public void preferencesFileWithoutGate() {
		PreferencesFacade prefs = PreferencesFacade.getInstance();
		File file = new File("target/prefs-test/preferences.xml");
		file.delete();
		// Saving after one put and loading after a second put must bring the saved value back, so
		// loadFile replaces the entry held in memory.
		prefs.put("test/file", "key", "saved");
		assertTrue(prefs.saveFile(file.getPath()));
		prefs.put("test/file", "key", "changed");
		prefs.loadFile(file.getPath());
		assertEquals("saved", prefs.get("test/file", "key", null));
	}

	@Test
	public void preferencesFileLockedElsewhereOrMalformed() throws Exception {
		PreferencesFacade prefs = PreferencesFacade.getInstance();
		File file = new File("target/prefs-test/locked.xml");
		// The first save gives the length to compare with; while another handle holds a lock on
		// the file, saveFile must return false and leave the file as it was.
		assertTrue(prefs.saveFile(file.getPath()));
		long length = file.length();
		RandomAccessFile other = new RandomAccessFile(file, "rw");
		try {
			other.getChannel().lock();
			assertFalse(prefs.saveFile(file.getPath()));
		} finally {
			other.close();
		}
		assertEquals(length, file.length());

		// The parser factory property is set to the current default, and loading a truncated
		// document must leave that property as it was, even though parsing fails.
		String key = "javax.xml.parsers.DocumentBuilderFactory";
		String factory = DocumentBuilderFactory.newInstance().getClass().getName();
		System.setProperty(key, factory);
		try {
			FileUtilities.storeBytes("<preferences".getBytes(), file);
			prefs.loadFile(file.getPath());
			assertEquals(factory, System.getProperty(key));
		} finally {
			System.clearProperty(key);
		}
	}

	@Test
	public void moveDirKeepsSourceWhenCopyFails() throws Exception {
		File src = new File("target/move-test/src");
		File dest = new File("target/move-test/dest");
		FileUtilities.deleteDir(src.getParentFile());
		src.mkdirs();
		FileUtilities.storeBytes("data".getBytes(), new File(src, "a.txt"));
		// A folder named a.txt at the destination makes copying the file a.txt fail; moveDir must
		// then throw IOException and keep the source file.
		new File(dest, "a.txt").mkdirs();
		try {
			FileUtilities.moveDir(src, dest);
			assertTrue("failed copy reported as moved", false);
		} catch (IOException expected) {
		}
		assertTrue(new File(src, "a.txt").isFile());
	}

	@Test
	public void circularBuffersRefuseWhatDoesNotFit() {
		CircularByteBuffer bytes = new CircularByteBuffer();
		// 2040 bytes fit the default buffer but 2050 do not, and the second add is refused as a
		// whole rather than partly stored.
		bytes.add(new byte[2040]);
		bytes.add(new byte[10]);
		assertEquals(2040, bytes.size());
		// A buffer made with 4 keeps only the first pair, so four floats do not fit; get(2) then
		// takes both, and get on the empty buffer gives NaN instead of throwing.
		CircularFloatBuffer floats = new CircularFloatBuffer(4);
		floats.add(new float[] {1f, 2f});
		floats.add(new float[] {3f, 4f});
		assertEquals(2, floats.size());
		floats.get(2);
		assertTrue(Float.isNaN(floats.get()));
		assertEquals(0, floats.size());
	}

	@Test
	public void resizeableListAddAllPadsUpToIndex() {
		ResizeableList list = new ResizeableList();
		// addAll at an index past the end pads with nulls up to that index; add at 5 on a list of
		// 4 likewise puts null at 4, so the size becomes 6.
		list.addAll(2, Arrays.asList("a", "b"));
		assertEquals(Arrays.asList(null, null, "a", "b"), Arrays.asList(list.toArray()));
		list.add(5, "c");
		assertEquals(6, list.size());
	}

}
