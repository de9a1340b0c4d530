/*
 * Unit tests for the collection helpers in this package: a list that grows to fit any non-negative
 * index, byte and float ring buffers that wrap their storage, a path built from a delimited string
 * or a Swing tree path, and the time unit lookup by name. Each test builds its own objects, so no
 * state passes between tests.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.tree.TreePath;

import org.junit.Test;

import com.briberia.icontrol.browser.navigation.MTMutableNode;

public class CollectionsTest {

	@Test
	public void resizeableListPadsUpToIndex() {
		ResizeableList list = new ResizeableList();
		// Adding at index 2 of an empty list fills indexes 0 and 1 with null first, so the size
		// becomes 3.
		list.add(2, "x");
		assertEquals(Arrays.asList(null, null, "x"), Arrays.asList(list.toArray()));
		// addAll at index 5 on a list of size 3 pads indexes 3 and 4 with null, then places "a"
		// and "b" at 5 and 6, giving size 7.
		list.addAll(5, Arrays.asList("a", "b"));
		assertEquals(Arrays.asList(null, null, "x", null, null, "a", "b"), Arrays.asList(list.toArray()));
		// An index below the size inserts and shifts rather than pads: the size goes from 7 to 8.
		list.add(1, "y");
		assertEquals(8, list.size());
		// set past the end also pads: index 9 on a list of size 8 adds a null at 8 and makes the
		// size 10.
		list.set(9, "z");
		assertEquals(10, list.size());
		assertEquals("z", list.get(9));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void resizeableListRejectsNegativeIndex() {
		new ResizeableList().add(-1, "x");
	}

	@Test
	public void circularByteBufferWrapsAround() {
		CircularByteBuffer buf = new CircularByteBuffer();
		// Writing and then reading 2040 bytes moves the read and write positions far along the
		// storage, so the 16 bytes added next have to wrap around its end.
		buf.add(new byte[2040]);
		assertEquals(2040, buf.get(2040).length);
		buf.add("0123456789abcdef".getBytes());
		assertEquals(16, buf.size());
		assertEquals("0123", buf.peekString(4));
		// Asking for 17 of the 16 stored bytes returns null and consumes nothing, as the full
		// getString that follows shows.
		assertNull(buf.get(17));
		assertEquals("0123456789abcdef", buf.getString(16));
		assertEquals(0, buf.size());
		buf.add(new byte[2040]);
		// After 2040 bytes are stored, adding 10 more is expected to leave the size at 2040.
		buf.add(new byte[10]);
		assertEquals(2040, buf.size());
	}

	@Test
	public void circularFloatBufferWrapsAround() {
		CircularFloatBuffer buf = new CircularFloatBuffer(4);
		// With a capacity of 4, writing and reading three floats leaves the positions at 3, so the
		// next three values wrap across the end of storage.
		buf.add(new float[3]);
		buf.get(3);
		buf.add(new float[] {1f, 2f, 3f});
		assertArrayEquals(new float[] {1f, 2f}, buf.peek(2), 0f);
		assertEquals(1f, buf.get(), 0f);
		assertArrayEquals(new float[] {2f, 3f}, buf.get(2), 0f);
		assertNull(buf.get(1));
		// An empty buffer returns null from get(n) and NaN from the single-value get.
		assertTrue(Float.isNaN(buf.get()));
		assertEquals(0, buf.size());
		buf.add(new float[] {1f, 2f});
		// Two adds of two values fill the capacity of 4 exactly, and the first pair comes out
		// first.
		buf.add(new float[] {3f, 4f});
		assertArrayEquals(new float[] {1f, 2f}, buf.get(2), 0f);
	}

	@Test
	public void generalPathRepFromStringAndTree() {
		// Each segment is followed by the separator, so two segments give size 2 and index 1 is
		// "b".
		GeneralPathRep rep = new GeneralPathRep("a!@#$b!@#$");
		assertEquals(2, rep.getSize());
		assertEquals("b", rep.getPath(1));
		// A string without the separator counts as one segment.
		assertEquals(1, new GeneralPathRep("single").getSize());
		MTMutableNode root = new MTMutableNode("root");
		MTMutableNode child = new MTMutableNode("child");
		root.add(child);
		GeneralPathRep fromTree = new GeneralPathRep(new TreePath(child.getPath()));
		// The tree path runs from root to child, and toString puts the separator after every
		// segment, including the last.
		assertEquals("root!@#$child!@#$", fromTree.toString());
		assertEquals(fromTree.toString(), fromTree.clone().toString());
	}

	@Test
	public void timeUnitLookup() {
		// Lookup by lower-case name returns the shared constant; an hour is 60 * 60 * 1000 =
		// 3600000 ms, and an unknown name gives null.
		assertSame(TimeUnit.MINUTES, TimeUnit.getInstance("minutes"));
		assertEquals(3600000L, TimeUnit.getInstance("hours").getMilliMultiple());
		assertNull(TimeUnit.getInstance("weeks"));
	}

}
