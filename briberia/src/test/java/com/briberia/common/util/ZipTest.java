/*
 * Tests zipping and unzipping, the standalone unzip tool, and the copy, move, list and store
 * helpers of FileUtilities. Each test works in its own folder under target/zip-test, which dir
 * empties first, so files from an earlier run can't make an assertion pass. Two tests build
 * archives with an entry named "../outside.txt" and check that extraction writes nothing outside
 * its target folder.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Test;

public class ZipTest {

	/**
	 * Deletes and recreates the folder, so it starts empty.
	 */
	static File dir(String name) throws IOException {
		File d = new File("target/zip-test/" + name);
		FileUtilities.deleteDir(d);
		d.mkdirs();
		return d;
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileUtilities.writeToFile(text, f);
	}

	static String read(File f) throws IOException {
		return new String(FileUtilities.loadBytes(f));
	}

	/**
	 * Writes a zip with a single entry of the given name, used as is, so the name may point
	 * outside.
	 */
	static File zipWith(File zip, String entry, String text) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry(entry));
		out.write(text.getBytes());
		out.close();
		return zip;
	}

	@Test
	public void zipThenUnzip() throws Exception {
		File src = dir("src");
		write(new File(src, "docs/a.txt"), "alpha");
		write(new File(src, "b.txt"), "beta");
		// Zipping the folder src keeps its name in the entry paths, so the files unpack under
		// dest/src.
		File zip = ZipUtilities.zip(new File(dir("zip"), "out.zip"), new File[] {src});
		File dest = dir("dest");
		ZipUtilities.unzip(zip, dest.getPath());
		assertEquals("alpha", read(new File(dest, "src/docs/a.txt")));
		assertEquals("beta", read(new File(dest, "src/b.txt")));
	}

	@Test
	public void unzipSkipsEntryOutsideTarget() throws Exception {
		File base = dir("evil");
		File zip = zipWith(new File(base, "evil.zip"), "../outside.txt", "x");
		File dest = new File(base, "dest");
		dest.mkdirs();
		ZipUtilities.unzip(zip, dest.getPath());
		// "../outside.txt" taken from dest would land in base; that file must not exist.
		assertFalse(new File(base, "outside.txt").exists());
	}

	@Test
	public void unZipUtilityExtractsBesideZip() throws Exception {
		File base = dir("beside");
		// Given only a zip path, the tool extracts into the zip's own folder.
		UnZipUtility.main(new String[] {zipWith(new File(base, "one.zip"), "one.txt", "uno").getPath()});
		assertEquals("uno", read(new File(base, "one.txt")));
	}

	@Test
	public void unZipUtilityMakesFoldersAndKeepsEntriesInside() throws Exception {
		File base = dir("inside");
		File zip = new File(base, "in/two.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("../outside.txt"));
		out.write('x');
		out.putNextEntry(new ZipEntry("sub/deep/a.txt"));
		out.write("alpha".getBytes());
		out.close();
		// The folders sub/deep are created below in/, the zip's folder; the "../" entry is skipped
		// while the later entry is still extracted.
		UnZipUtility.main(new String[] {zip.getPath()});
		assertFalse(new File(base, "outside.txt").exists());
		assertEquals("alpha", read(new File(base, "in/sub/deep/a.txt")));
	}

	@Test
	public void copyDirListAndRefuseSubfolder() throws Exception {
		File src = dir("copy");
		write(new File(src, "sub/c.txt"), "gamma");
		File dest = new File("target/zip-test/copied");
		FileUtilities.deleteDir(dest);
		FileUtilities.copyDir(src, dest);
		// Paths are listed relative to dest with / separators; an .xml filter that matches nothing
		// gives null, not an empty list.
		assertEquals("[sub/c.txt]", FileUtilities.listDir(dest, null).toString());
		assertNull(FileUtilities.listDir(dest, null, ".xml"));
		try {
			// Copying into a folder inside the source must throw IOException.
			FileUtilities.copyDir(src, new File(src, "sub/inner"));
			assertTrue("copy into own subfolder accepted", false);
		} catch (IOException expected) {
		}
		FileUtilities.deleteDir(dest);
		assertFalse(dest.exists());

		try {
			// A new File with the same path is a different object, so the check must compare
			// paths.
			FileUtilities.copyDir(src, new File(src.getPath()));
			assertTrue("copy onto itself accepted", false);
		} catch (IOException expected) {
		}
		assertEquals("gamma", read(new File(src, "sub/c.txt")));
		// A directory now sits where dest/sub/c.txt must go, so the copy fails; moveDir must throw
		// and leave the source file in place.
		new File(dest, "sub/c.txt").mkdirs();
		try {
			FileUtilities.moveDir(src, dest);
			assertTrue("failed copy reported as moved", false);
		} catch (IOException expected) {
		}
		assertEquals("gamma", read(new File(src, "sub/c.txt")));
	}

	@Test
	public void storeBytesReportsFullDisk() throws Exception {
		// /dev/full fails every write with no space left; the test is skipped where it does not
		// exist.
		Assume.assumeTrue(new File("/dev/full").exists());
		try {
			FileUtilities.storeBytes("data".getBytes(), new File("/dev/full"));
			assertTrue("write to a full disk reported as stored", false);
		} catch (IOException expected) {
		}
	}

}
