/*
 * Extracts every entry of a zip archive into the directory holding the archive, and deletes file
 * trees. unzip sets the static zf and parent_dir, then passes each entry to saveEntry, which reads
 * both, so saveEntry only works inside an unzip call. A failure on one entry stops extraction of
 * the rest.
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

/**
 * UnZipUtility is used to decompress the provided file and save the content
 * in the local folder structure. 
 * 
 * 
 */
public class UnZipUtility {
	private static Logger log = Logger.getLogger(UnZipUtility.class);
	public static ZipFile zf;
	public final static int EOF = -1;
	/**
	 * Empty when the archive path has no parent; entries then resolve against the working
	 * directory.
	 */
	public static String parent_dir = "";

	/**
	 * Handles the decompression of the file and saves the content of the file in the 
	 * folder structure for use by other components.
	 * @param name - zip file name.
	 */
	public static void unzip(File name) {
		if (name.getParentFile() != null) {
			parent_dir = name.getParentFile().getAbsolutePath();
		} else {
			parent_dir = "";
		}
		String zip_name = name.getName();
		int lastDotInZipName = zip_name.lastIndexOf('.');
		if (lastDotInZipName != -1) {
			zip_name = zip_name.substring(0, lastDotInZipName);
		}
		log.info("unzip - parent dir: " + parent_dir);
		if (name != null) {
			try {
				zf = new ZipFile(new File(name.getAbsolutePath()));
				try {
					ZipEntry target;
					// The update clause calls saveEntry after each pass, so each entry is logged
					// and then written; an exception from saveEntry leaves the loop, and the
					// archive is closed before the catches below log it.
					for (Enumeration enumeration = zf.entries(); enumeration
							.hasMoreElements(); saveEntry(target)) {
						target = (ZipEntry) enumeration.nextElement();
						log.info(target.getName() + " .");
					}
				} finally {
					zf.close();
				}
			} catch (FileNotFoundException e) {
				log.error("unzip - zipfile not found", e);
			} catch (ZipException e) {
				log.error("unzip - zip error...", e);
			} catch (IOException e) {
				log.error("unzip - IO error...", e);
			}
		} else {
			log.warn("Usage:java UnZip zipfile");
		}
	}

	/**
	 * Recursively delete the given file or directory tree.
	 * 
	 * @param file
	 * The file or directory to delete. Subdirectories within the
	 * directory are recursively deleted.
	 */
	public static void delTree(File file) {
		// Children go first because File.delete fails on a non-empty directory; failures are only
		// logged, so an undeletable file also leaves its parent directories in place.
		if (file.isDirectory()) {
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
			} else {
				return;
			}
		}
	}

	public static void saveEntry(ZipEntry target) throws ZipException,
			IOException {
		InputStream is;
		BufferedInputStream bis;
		BufferedOutputStream bos;

		File parent;
		FileOutputStream fos;
		try {
			String name = target.getName();
			// With parent_dir /data, an entry a\b.txt becomes a/b.txt and resolves to
			// /data/a/b.txt.
			name = name.replace('\\', '/');
			File file = new File(parent_dir, name);
			if (parent_dir.equals("")) {
				file = new File(name);
			}
			// Entries the location check rejects are skipped; an empty parent_dir is passed as
			// null.
			if (!ZipUtilities.Unzipper.isWithinLocation(file.getPath(), parent_dir.equals("") ? null : parent_dir)) {
				log.warn("saveEntry - skipping entry outside extraction directory: " + target.getName());
				return;
			}
			if (target.isDirectory()) {
				file.mkdirs();
				log.info("directory");
			} else {
				is = zf.getInputStream(target);
				bis = new BufferedInputStream(is);
				// Parent directories are created in case the archive lists a file without its
				// directory entry.
				parent = file.getAbsoluteFile().getParentFile();
				log.debug("parent = " + parent.getPath());
				parent.mkdirs();
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);

				try {
					for (int c; (c = bis.read()) != -1;) {
						bos.write(c);
					}
				} finally {
					// The output buffer closes first so its pending bytes reach fos before fos
					// closes.
					bos.close();
					fos.close();
					bis.close();
				}
			}
		} catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	public static void main(String[] args) {
		BasicConfigurator.configure();
		if (args != null && args.length > 0) {
			File tmp = new File(args[0]);
			if (tmp.exists()) {
				unzip(tmp);
			} else {
				log.warn("main - the file" + tmp.getName()
						+ "doesn't exist!");
			}
		}
	}
}
