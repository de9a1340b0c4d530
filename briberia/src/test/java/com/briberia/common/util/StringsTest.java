/*
 * Tests the string helpers, IPv4 address validation and range checks, language lookup by ISO code,
 * increasing timestamps, user equality and the Windows platform checks.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StringsTest {

	@Test
	public void stringUtilities() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("label", "a b&c");
		// With the flag true, $(label) is replaced by its URL-encoded value (space to +, & to
		// %26), and the unknown $(none) becomes empty.
		assertEquals("x?n=a+b%26c&m=", StringUtilities.replaceDollarVariables("x?n=$(label)&m=$(none)", values, true));
		// 5 in binary, padded to 8 digits and grouped by 4.
		assertEquals("0000 0101", StringUtilities.toBinaryString(5, 4, 8));
		assertEquals("0x00FF", StringUtilities.toHexStringX(255));
		assertEquals("00FFH", StringUtilities.toHexStringH(255));
		// Strips "get" and lower-cases the next letter; a name without a getter prefix gives null.
		assertEquals("name", StringUtilities.getFieldNameFromMethodName("getName"));
		assertNull(StringUtilities.getFieldNameFromMethodName("run"));
		List<String> names = Arrays.asList("port10", "port2", null, "port1");
		// Digit runs compare as numbers, so port2 comes before port10, and null sorts last.
		Collections.sort(names, StringUtilities.SMART_COMPARATOR);
		assertEquals(Arrays.asList("port1", "port2", "port10", null), names);
	}

	@Test
	public void inetAddressValidator() throws Exception {
		InetAddressValidator v = InetAddressValidator.getInstance();
		assertTrue(v.isValid("10.0.0.255"));
		assertFalse(v.isValid("256.0.0.1"));
		assertFalse(v.isValid("host"));
		// Three parts are not a full address, so validate returns null.
		assertNull(v.validate("1.2.3"));
		InetAddress a = v.validate("10.0.0.5");
		assertTrue(v.isInRange(a, v.validate("10.0.0.1"), v.validate("10.0.1.0")));
		assertFalse(v.isInRange(a, v.validate("10.0.0.6"), v.validate("10.0.1.0")));
	}

	@Test
	public void languageTimestampAndPlatform() {
		assertEquals("French", Language.getLanguageFromIsoCode("fre").getLangName());
		assertEquals("English", Language.getLanguageFromIsoCode("eng").getLangName());
		// An unknown code gives a language named by the code itself, shown as "name (code)".
		assertEquals("xyz (xyz)", Language.getLanguageFromIsoCode("xyz").toString());
		TimestampHelper stamps = new TimestampHelper();
		long first = stamps.getTimestamp();
		// Two calls in a row must give strictly increasing values.
		assertTrue(stamps.getTimestamp() > first);
		assertTrue(new UserInfo("ops").equals(new UserInfo("ops")));
		// The test expects a host other than Windows, where disableHyperThreading returns false.
		assertFalse(Win32Util.isWindowsOS());
		assertFalse(Win32Util.disableHyperThreading());
	}

}
