package com.briberia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;

/** Utilities to simplify XML processing. */
public class XmlUtil
{
	////////////////////////
	// XML character entity encoding/decoding
	
	static Pattern ampPatt = Pattern.compile("&amp;");
	/**
	 * These matchers hold state between calls and are reused through reset(). Every method that
	 * uses them is static synchronized, so it locks XmlUtil.class, and any new user of these
	 * fields needs that same lock.
	 */
	static Matcher ampMatch = ampPatt.matcher( "" );
	static Pattern ltPatt = Pattern.compile("&lt;");
	static Matcher ltMatch = ltPatt.matcher( "" );
	static Pattern gtPatt = Pattern.compile("&gt;");
	static Matcher gtMatch = gtPatt.matcher( "" );
	static Pattern quotPatt = Pattern.compile("&quot;");
	static Matcher quotMatch = quotPatt.matcher( "" );
	static Pattern aposPatt = Pattern.compile("&apos;");
	static Matcher aposMatch = aposPatt.matcher( "" );

	static Pattern ampSPatt = Pattern.compile("[&]");
	static Matcher ampSMatch = ampSPatt.matcher( "" );
	static Pattern ltSPatt = Pattern.compile("[<]");
	static Matcher ltSMatch = ltSPatt.matcher( "" );
	static Pattern gtSPatt = Pattern.compile("[>]");
	static Matcher gtSMatch = gtSPatt.matcher( "" );
	static Pattern quotSPatt = Pattern.compile("[\"]");
	static Matcher quotSMatch = quotSPatt.matcher( "" );
	static Pattern aposSPatt = Pattern.compile("[']");
	static Matcher aposSMatch = aposSPatt.matcher( "" );
	
	
	/**
	 *  Implements the standard XML entity encoding:
	 *       & -> &amp;
	 *       < -> &lt;
	 *       > -> &gt;
	 *       " -> &quot;
	 *       ' -> &apos;
	 * @param in the input string, if null then null will be returned
	 * @return String with entities encoded. null if in is null
	 */
	
	public static final String encodeXMLAttribute(String in)
	{
		return encodeXMLAttribute(in, null);}
		
	/**
	 * A null input returns nullReplacement as given, without encoding it.
	 */
	public static final synchronized String encodeXMLAttribute(String in,
		String nullReplacement)
	{
		// '&' must be replaced first. Done later, it would re-encode the '&' of every entity added
		// before it, so '<' would end up as "&amp;lt;".
		if (in == null)
			return nullReplacement;
		
		in = ampSMatch.reset(in).replaceAll("&amp;");   // watch out for '&'
		in = ltSMatch.reset(in).replaceAll("&lt;");
		in = gtSMatch.reset(in).replaceAll("&gt;");
		in = quotSMatch.reset(in).replaceAll("&quot;");
		in = aposSMatch.reset(in).replaceAll("&apos;");

		return in;
	}
	
	/**
	 * Implements the standard XML entity decoding:
	 *       &amp; -> &
	 *       &lt; -> <
	 *       &gt; -> >
	 *       &quot; -> "
	 *       &apos; -> '
	 * @param in the input string, if null then null will be returned
	 * @return String with entities decoded. null if in is null
	 */
	
	public static final String decodeXMLAttribute(String in)
		{
		return decodeXMLAttribute(in, null);
	}
		
	public static final synchronized String decodeXMLAttribute(String in,
		String nullReplacement)
	{
		// "&amp;" is decoded last so the text "&amp;lt;" becomes the literal "&lt;" and not '<'.
		// Decoded first, the '<' pass would then turn its output into '<'.
		if (in == null)
			return nullReplacement;

		in = ltMatch.reset(in).replaceAll("<");
		in = gtMatch.reset(in).replaceAll(">");
		in = quotMatch.reset(in).replaceAll("\"");
		in = aposMatch.reset(in).replaceAll("'");
		in = ampMatch.reset(in).replaceAll("&");

		return in;
	}
	
	// end CharacterEncoding
	///////////////////
	
	////////////////////////////
	// XPath related

	/** perform and XPath query against the node */
	public static Object evalXPath(Node node, String xpath)
		throws TransformerException
	{
		return XPathAPI.eval(node, xpath);
	}
	
	/** performs an XPath query against the node, then returned value's String value 
		@return the String value of the XPath query result,
		<b>null</b> if the query returned no result. */
	public static String xpathString(Node node, String xpath)
		throws TransformerException
	{
		Object object = evalXPath(node,xpath);

		// Per the test, an empty node-set still gives a non-null result, and its string value is
		// "".
		return (object != null) ? object.toString() : null;
	}
	/** performs an XPath query against the node, then returned value's int value 
		@return the int value of the XPath query result. */
	public static int xpathInt(Node node, String xpath)
		throws TransformerException
	{
		// A null or non-numeric string value throws NumberFormatException. There is no fallback
		// here.
		return Integer.parseInt(xpathString(node,xpath));
	}

	/** performs an XPath query against the node, then returned value's int value 
		@return the int value of the XPath query result
		or <b>defaultValue</b> if the result is not an int
		or some other error occured. */
	public static int xpathInt(Node node, String xpath, int defaultValue)
		throws TransformerException
	{
		// This catches Exception, so a failed query (TransformerException) gives defaultValue too,
		// as do a non-numeric or null result. For example, "/root/item" with the string value
		// "seven" returns the default.
		try {
			return Integer.parseInt(xpathString(node,xpath));
		} catch (Exception xcpt) {
			return defaultValue;
		}
	}

	/** performs an XPath query against the node, then returned value's long value 
		@return the long value of the XPath query result. */
	public static long xpathLong(Node node, String xpath)
		throws TransformerException
	{
		// A null result, a non-numeric result or a value outside the long range throws
		// NumberFormatException.
		return Long.parseLong(xpathString(node,xpath));
	}
	
	/** performs an XPath query against the node, then returned value's long value 
		@return the long value of the XPath query result
		or <b>defaultValue</b> if the result is not a long
		or some other error occured. */
	public static long xpathLong(Node node, String xpath, long defaultValue)
		throws TransformerException
	{
		// Query errors and parse errors both yield defaultValue, as in xpathInt.
		try {
			return Long.parseLong(xpathString(node,xpath));
		} catch (Exception xcpt) {
			return defaultValue;
		}
	}
	
	/** performs an XPath query against the node, then returned value's Integer value 
		@return the Integer value of the XPath query result. */
	public static Integer xpathInteger(Node node, String xpath)
		throws NumberFormatException, TransformerException
	{
		// A null or non-numeric result throws NumberFormatException. Nothing defaults.
		return new Integer(xpathString(node,xpath));
	}		
	// end XPath
	////////////////////////////
}
