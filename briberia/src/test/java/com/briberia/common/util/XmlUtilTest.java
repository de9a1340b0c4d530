/*
 * Tests the XML helpers: escaping and unescaping attribute text, parsing text and files, XPath
 * lookups, child element access, and saving a document and reading it back.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilTest {

	@Test
	public void encodeDecodeRoundTrip() {
		String raw = "a<b>&\"c'";
		String enc = XmlUtil.encodeXMLAttribute(raw);
		// Each of the five special characters becomes its entity.
		assertEquals("a&lt;b&gt;&amp;&quot;c&apos;", enc);
		assertEquals(raw, XmlUtil.decodeXMLAttribute(enc));
		// Escaped text is escaped again: the & of "&lt;" becomes &amp;, so decoding gives the
		// original text back, as the next line checks.
		assertEquals("&amp;lt;", XmlUtil.encodeXMLAttribute("&lt;"));
		assertEquals("a &lt; b", XmlUtil.decodeXMLAttribute(XmlUtil.encodeXMLAttribute("a &lt; b")));
		// For a null value the second argument is returned.
		assertEquals("x", XmlUtil.encodeXMLAttribute(null, "x"));
	}

	@Test
	public void xpathAndElements() throws Exception {
		Document doc = XmlUtil.parseText("<root><item id=\"7\">seven</item><item id=\"x\"/></root>");
		assertEquals("seven", XmlUtil.xpathString(doc, "/root/item[@id='7']"));
		assertEquals(7, XmlUtil.xpathInt(doc, "/root/item[1]/@id"));
		// The second item's id "x" is not a number, so the default -1 comes back.
		assertEquals(-1, XmlUtil.xpathInt(doc, "/root/item[2]/@id", -1));
		// //item matches both items; the value returned is that of the first, "seven".
		assertEquals("seven", XmlUtil.getElementValue(XmlUtil.evalXPath(doc, "//item")));
		Element root = doc.getDocumentElement();
		assertEquals(2, XmlUtil.getElementList(root, "item").size());
		assertNull(XmlUtil.getElement(root, "none"));
		assertEquals("x", XmlUtil.getAttributeValue(XmlUtil.getElementList(root, "item").get(1), "id"));
	}

	@Test(expected = org.xml.sax.SAXException.class)
	public void requiredElementMissing() throws Exception {
		// With true, a missing child throws SAXException, while the two-argument form returns
		// null.
		XmlUtil.getElement(XmlUtil.parseText("<root/>").getDocumentElement(), "none", true);
	}

	@Test
	public void saveAndParseFile() throws Exception {
		Document doc = XmlUtil.createDomDocument();
		Element e = doc.createElement("cfg");
		e.setAttribute("name", "a&b");
		doc.appendChild(e);
		File f = new File("target/xmlutil-test.xml");
		XmlUtil.saveXMLDocument(f, doc);
		Document read = XmlUtil.parseFile(f);
		assertEquals("a&b", XmlUtil.getAttributes(read.getDocumentElement()).getProperty("name"));
		// The & read back from the attribute is escaped again as &amp; in the text output.
		assertEquals("<cfg name=\"a&amp;b\"/>", XmlUtil.toXmlText(read, 0, "yes").trim());
	}

}
