/*
 * Tests for configuration responses and for the XML and text object stores. A response built with
 * an exception reports an error whose message comes from that exception, and later setError calls
 * replace or clear it. Each store returns null before anything is saved and the saved objects
 * after a store; the files go under target and are deleted first, so a file left by an earlier run
 * can't make the first load non-null.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void responseErrorInfo() {
		// The third constructor argument is the error; its message "disk" becomes the error info
		// message.
		ConfigResponse<String> resp = new ConfigResponse<String>(new ConfigRequest<String>("get"), "r", new IOException("disk"));
		assertTrue(resp.hasError());
		assertEquals("disk", resp.getErrorInfo().getMessage());

		// The exception has no message, so the error info falls back to the class name, as
		// getGenericInfo does; the second argument becomes the detail.
		resp.setError(new IllegalStateException(), "detail");
		assertEquals(IllegalStateException.class.getName(), resp.getErrorInfo().getMessage());
		assertEquals("detail", resp.getErrorInfo().getDetail());

		assertEquals("bad", resp.setError("bad").getErrorInfo().getMessage());
		// Setting a null Throwable clears the error.
		assertFalse(resp.setError((Throwable) null).hasError());

		// With a one-element result list, getResult returns that element.
		resp.setResultList(Arrays.asList("only"));
		assertEquals("only", resp.getResult());
		assertTrue(resp.toString().startsWith("ConfigResponse(get)"));
	}

	@Test
	public void xmlStoreKeepsValidObjects() throws Exception {
		File file = new File("target/store/objects.xml");
		file.delete();
		XmlConfigStore store = new XmlConfigStore(file, String.class);
		assertNull(store.loadObjects());
		// The store was made for String, so the Integer does not come back: only "a" and "b" are
		// loaded.
		store.storeObjects(Arrays.asList("a", Integer.valueOf(5), "b"));
		assertEquals(Arrays.asList("a", "b"), new ArrayList(store.loadObjects()));
	}

	@Test
	public void textStoreRoundTrip() throws Exception {
		// One object per line: toText ends each string with a newline, and split drops the
		// trailing empty string, so the round trip returns the same list.
		DataTranslator<String> lines = new DataTranslator<String>() {
			public Collection<String> toObjects(String text) {
				return Arrays.asList(text.split("\n"));
			}

			public String toText(Collection<String> list) {
				StringBuilder buf = new StringBuilder();
				for (String s : list) buf.append(s).append('\n');
				return buf.toString();
			}
		};
		new File("target/objects.txt").delete();
		TextConfigStore<String> store = new TextConfigStore<String>(lines, "target/objects.txt");
		assertNull(store.loadObjects());
		List<String> data = Arrays.asList("one", "two");
		store.storeObjects(data);
		assertEquals(data, store.loadObjects());
	}

	@Test(expected = DataStoreException.class)
	public void xmlStoreLoadOfBrokenFileFails() throws Exception {
		File file = new File("target/broken.xml");
		FileUtilities.writeToFile("not xml", file);
		// decodeEntries is overridden to throw, and the test expects loadObjects to report that as
		// DataStoreException rather than let the IllegalStateException through.
		new XmlConfigStore(file) {
			protected Collection decodeEntries(byte[] bytes) {
				throw new IllegalStateException("broken");
			}
		}.loadObjects();
	}

}
