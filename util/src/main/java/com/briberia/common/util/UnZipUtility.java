/*
 * Extracts every entry of a zip archive into the directory that holds the archive, and skips any
 * entry whose resolved path would fall outside that directory. unzip stores the open archive in
 * the static zf and the target directory in the static parent_dir, then passes each entry to
 * saveEntry. saveEntry reads both fields, so it depends on unzip having set them and still holding
 * zf open. I/O errors from saveEntry reach unzip, which logs them and returns. delTree is a
 * separate recursive delete helper.
 */
package com.briberia.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class UnZipUtility {
	private static Logger log = Logger.getLogger(UnZipUtility.class);

	public static ZipFile zf;
	public static final int EOF = -1;

	// directory the entries are extracted into
	public static String parent_dir = "";

	/**
	 * Extracts all entries of the given zip file into the directory that
	 * contains it.
	 * 
	 * @param name
	 *            The zip file to extract
	 */
	public static void unzip(File name) {
		
		// A bare file name has no parent, so the entries go to the working directory; saveEntry
		// treats the empty string as that case.
		if(name.getParentFile() !=null){
			parent_dir = name.getParentFile().getAbsolutePath();			
		}else{
			parent_dir = "";
		}
		
		// finding extract directory name from zip file name
		String zip_name = name.getName();
		int lastDotInZipName = zip_name.lastIndexOf('.');
		if (lastDotInZipName != -1) {
			zip_name = zip_name.substring(0, lastDotInZipName);
		}
		
		log.info("unzip - parent dir: " + parent_dir);

		// declare zip file
		if (name != null) {
			try {
				zf = new ZipFile(new File(name.getAbsolutePath()));
				try {
					Enumeration enumeration = zf.entries();
					while (enumeration.hasMoreElements()) {
						ZipEntry target = (ZipEntry) enumeration.nextElement();

						log.info(target.getName() + " .");

						saveEntry(target);
					}
				} finally {
					// Closing in finally releases the archive even when an entry fails, and the
					// exception still reaches the catch blocks below.
					zf.close();
				}

			} catch (FileNotFoundException e) {
				log.error("unzip - zipfile not found", e);
			} catch (ZipException e) {
				log.error("unzip - zip error...", e);
			} catch (IOException e) {
				log.error("unzip - IO error...", e);
			}
		} else
			log.warn("Usage:java UnZip zipfile");
	}

	/**
	 * <p>
	 * Description: delete recursively from file system
	 * </p>
	 * 
	 * @param file
	 *            The file/directory to delete
	 */

	public static void delTree(File file) {
		if (file.isDirectory()) {

			// Children are deleted first because File.delete cannot remove a directory that is not
			// empty.
			File[] direct = file.listFiles();

			for (int i = 0; i < direct.length; i++) {
				delTree(direct[i]);
			}

			if (file.delete()) {
				log.debug("delTree - deleted " + file);
			} else {
				log.debug("delTree - failed to delete " + file);
			}
		} else {
			if (file.exists()) {
				if (file.delete()) {
					log.debug("delTree - deleted " + file);
				} else {
					log.debug("delTree - failed to delete " + file);
				}
			}
		}
	}

	public static void saveEntry(ZipEntry target) throws ZipException,
			IOException {

		// save entry
		try {
			int c;

			String name = target.getName();
			name = name.replace('\\', '/');
			File file = new File(parent_dir, name);

			// if no parent directory
			if (parent_dir.equals("")) {
				file = new File(name);
			}

			// The base for the containment check matches where file was resolved: "." when there
			// is no parent directory.
			File baseDir = parent_dir.equals("") ? new File(".") : new File(parent_dir);
			if (!isInsideDirectory(baseDir, file)) {
				log.warn("saveEntry - skipping entry outside extraction directory: " + target.getName());
				return;
			}

			if (target.isDirectory()) {
				file.mkdirs();
				log.info("directory");
			} else {
				InputStream is = zf.getInputStream(target);
				BufferedInputStream bis = new BufferedInputStream(is);

				log.debug("parent = " + file.getPath());
				// Parent directories are created here because a file entry may come before its
				// directory entry, or the archive may have no directory entries at all.
				file.getAbsoluteFile().getParentFile().mkdirs();

				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				try {
					// Copies one byte at a time, and the buffered streams keep this from becoming
					// one system call per byte.
					while ((c = bis.read()) != UnZipUtility.EOF) {
						bos.write(c);
					}
				} finally {
					bos.close();
					fos.close();
					bis.close();
				}

			}
		}

		catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /data/outx from passing as inside
		// /data/out. Canonical paths resolve "..", so an entry ../x under /data/out becomes
		// /data/x and fails both tests.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Test the UnZipUtility
	 */

	public static void main(String[] args) {
		// BasicConfigurator sends log4j output to the console, so the messages show when this runs
		// on its own.
		BasicConfigurator.configure();

		if (args != null && args.length > 0) {
			File tmp = new File(args[0]);

			if (tmp.exists()) {
				unzip(tmp);
			} else {
				log.warn("main - the file" + tmp.getName() + "doesn't exist!");
			}
		}
	}
}
