package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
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
		assertEquals("seven", XmlUtil.xpathString(doc, "/root/item[@id='7']"));
		assertEquals(7, XmlUtil.xpathInt(doc, "/root/item/@id"));
		assertEquals(-1, XmlUtil.xpathInt(doc, "/root/item", -1));
		assertEquals("", XmlUtil.xpathString(doc, "/root/none"));
	}

	@Test
	public void attributeRoundTripKeepsEntityText() {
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
		out.putNextEntry(new ZipEntry("../outside.txt"));
		out.write('x');
		out.putNextEntry(new ZipEntry("inside.txt"));
		out.write('y');
		out.close();
		UnZipUtility.main(new String[] {zip.getPath()});
		assertFalse(outside.exists());
		assertTrue(new File(base, "inside.txt").exists());
	}

	@Test
	public void preferencesFileWithoutGate() {
		PreferencesFacade prefs = PreferencesFacade.getInstance();
		File file = new File("target/prefs-test/preferences.xml");
		file.delete();
		prefs.put("test/file", "key", "saved");
		assertTrue(prefs.saveFile(file.getPath()));
		prefs.put("test/file", "key", "changed");
		prefs.loadFile(file.getPath());
		assertEquals("saved", prefs.get("test/file", "key", null));
	}

	@Test
	public void resizeableListAddAllPadsUpToIndex() {
		ResizeableList list = new ResizeableList();
		list.addAll(2, Arrays.asList("a", "b"));
		assertEquals(Arrays.asList(null, null, "a", "b"), Arrays.asList(list.toArray()));
		list.add(5, "c");
		assertEquals(6, list.size());
	}

}
