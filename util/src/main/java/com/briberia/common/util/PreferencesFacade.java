package com.briberia.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/** Wraps the user preferences handling.
*/
public final class PreferencesFacade {
	/* Default separator is comma */
	public static final String SEP_DEFAULT = ",";

	/* The default file name of the user preferences file */
	public static final String FILENAME = "preferences.xml";

	private static final Logger log = Logger.getLogger(PreferencesFacade.class);

	/**
	 * Created on the first getInstance and kept for the life of the JVM. Every get and put goes
	 * through the user root node.
	 */
	private static PreferencesFacade instance;

	private Preferences delegate;

	private PreferencesFacade() {
		delegate = createDelegate();
	}


	/** Return what file to put the preferences in based on the module name.
	* @param moduleName The name of the module.
	* @return The file location where the user preferences are stored.
	*/
	public static String makePathName(String moduleName) {
		// Example: user.home "/home/u" and module "app" give "/home/u/.app/preferences.xml".
		// Without user.home, the path starts at ".".
		StringBuffer buf = new StringBuffer(System.getProperty("user.home", "."));
		buf.append('/').append('.').append(moduleName).append('/').append(FILENAME);
		return buf.toString();
	}


	/** Return a file safely.
	* Makes sure the parent directory of the file exists, or creates it if it doesn't.
	*/
	public static File makeValidFile(String pathname) {

		if (log.isDebugEnabled()) log.debug("makeValidFile - " + pathname);

		// Made absolute first so that a bare name like "prefs.xml" still has a parent directory;
		// only a root path has none.
		File file = new File(pathname).getAbsoluteFile();

		// We can only continue if we have a parent
		// in that way, we can be certain that the directory we're creating is valid.
		File dir = file.getParentFile();
		if (dir == null) {
			log.error("makeValidFile - failed to determine parent directory for: " + pathname);
			throw new IllegalStateException("failed to determine parent directory");
		}

		// Create the parent directories if they're missing
		if (!dir.exists()) {
			try {
				if (log.isInfoEnabled()) log.info("makeValidFile - creating parent directory: " + dir.getPath());
				// A failed mkdirs is logged below, but the file is still returned, so the later
				// open is what fails.
				boolean result = dir.mkdirs();
				if (log.isDebugEnabled()) log.debug("makeValidFile - mkdirs: " + result);
			} catch (Exception x) {
				log.error("makeValidFile - error while creating " + dir.getPath(), x);
			}
		}

		if (!dir.exists()) {
			log.error("makeValidFile - directory still doesn't exist: " + dir.getPath());
		}

		return file;
	}

	public static synchronized PreferencesFacade getInstance() {
		if (instance == null) {
			instance = new PreferencesFacade();
		}
		return instance;
	}


	/** Create the Preferences object we delegate to.
	*/
	private Preferences createDelegate() {
		return Preferences.userRoot(); // User scope
	}
	
	protected Preferences getDelegate() {
		return delegate;
	}

	/**
	 * A missing file is silently skipped, and every load error is logged, not thrown, so callers
	 * cannot tell whether anything was read.
	 */
	public synchronized void loadFile(String pathname) {
		if (log.isDebugEnabled()) log.debug("loadFile - " + pathname);
		InputStream stream = null;
		try {
			File file = new File(pathname);
			if (file.exists()) {
				if (log.isInfoEnabled()) log.info("loadFile - Loading preferences from existing file: " + pathname);
				stream = new BufferedInputStream(new FileInputStream(file));
				load(stream);
			}
		} catch (Exception x) {
			log.error("loadFile - " + pathname, x);
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (Exception x) {
				log.warn("loadFile - unable to close stream", x);
			}
		}
	}

	private synchronized void load(final InputStream stream)
		throws IOException, InvalidPreferencesFormatException
	{
		// Temporarily drop any custom parser factory while importing
		synchronized (System.class) {
			final String key = "javax.xml.parsers.DocumentBuilderFactory";
			final Properties props = System.getProperties();
			final String value = props.getProperty(key);
			if (value != null) {
				props.remove(key);
				System.setProperties(props);
			}
			try {
				// Imports into the JVM's preferences store, then rebuilds delegate from the user
				// root.
				Preferences.importPreferences(stream);
				delegate = createDelegate();
			} finally {
				if (value != null) {
					System.setProperty(key,value);
				}
			}
		}
	}



	public synchronized boolean saveFile(String pathname)
	{
		boolean success = false;
		OutputStream stream = null;
		FileChannel channel = null;
		FileLock lock = null;

		try {
			if (log.isInfoEnabled()) log.info("saveFile - Saving preferences to " + pathname);
			// Make sure we save to a valid file
			FileOutputStream fs = new FileOutputStream(makeValidFile(pathname), true); // truncated only once locked
			channel = fs.getChannel();
			try {
				// tryLock returns null when another program holds a lock, and an overlapping lock
				// in this JVM throws OverlappingFileLockException, caught here. Either way nothing
				// is written and false is returned.
				lock = channel.tryLock();
			} catch (RuntimeException x) {
				log.warn("saveFile - lock failed - ignored", x);
			}
			if (lock != null) {
				channel.truncate(0);
				stream = new BufferedOutputStream(fs);
				// Writes the whole user tree, not only one module's nodes.
				delegate.exportSubtree(stream);
				stream.flush();
				success = true;
			}
		} catch (Throwable x) {
			log.error("saveFile - " + pathname, x);
		} finally {
			// The lock is released before the channel is closed, because release on a closed
			// channel throws ClosedChannelException.
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException x) {
					log.warn("saveFile - unable to release lock", x);
				}
			}
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException x) {
					log.warn("saveFile - unable to close channel", x);
				}
			}
			try {
				if (stream != null) stream.close();
			} catch (Exception x) {
				log.warn("saveFile - unable to close stream", x);
			}
		}

		return success;
	}

	/** Throw an IllegalArgumentException for null keys, otherwise return the key unchanged.
	*/
	private String filterKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key is null");
		}
		return key;
	}

	/** Retrieve a node for an absolute path.
	* Will return null if the path doesn't exist, or if something goes wrong.
	*/
	private Preferences node(final String path) {
		Preferences result = null;
		try {
			// Checks existence first so that reads never create nodes; the put methods use
			// delegate.node, which does create them.
			if (pathExists(path)) {
				result = delegate.node(path);
			}
		} catch (BackingStoreException x) {
			log.error("node - failed", x);
		}
		return result;
	}

	/** Return whether the given path exists.
	*/
	public boolean pathExists(String path) throws BackingStoreException {
		return delegate.nodeExists(path);
	}

	/** Return a list of the keys under a given path.
	* Will never return null, but might return an array with a length of 0.
	* Returns an empty array if the path doesn't exist.
	*/
	public String[] keys(String path) {
		String[] names = null;
		Preferences node = node(path);
		if (node != null) {
			try {
				names = node.keys();
			} catch (BackingStoreException x) {
				log.error("keys - failed", x);
			}
		}
		if (names == null) names = new String[0];

		return names;
	}

	/** Return a list of the child paths (a nodes) under a given path (not that this is recursive).
	* Will never return null, but might return an array with a length of 0.
	* Returns an empty array if the path doesn't exist.
	*/
	public String[] childrenNames(String path) {
		String[] names = null;
		Preferences node = node(path);
		if (node != null) {
			try {
				names = node.childrenNames();
			} catch (BackingStoreException x) {
				log.error("childrenNames - failed", x);
			}
		}
		if (names == null) names = new String[0];

		return names;
	}

	/**
	 * Removes the node with its whole subtree and syncs the parent so the removal reaches the
	 * store. A missing path does nothing.
	 */
	public void remove(String path) throws BackingStoreException {
		Preferences node = node(path);
		if (node != null) {
			Preferences parent = node.parent();
			node.removeNode();
			parent.sync();
		}
	}

	/** Get a String value stored in the prefs.
	* @param path Path for the value to retrieve.
	* @param key Key to find under the given path.
	* @param def Default String to return should none be found.
	* @return The String value.  Will be "def" if no value found.
	*/
	public String get(String path, String key, String def) {
		String result = def;
		Preferences node = node(path);
		if (node != null) {
			// The key is only checked when the path exists, so a null key on a missing path
			// returns def instead of throwing.
			result = node.get(filterKey(key), def);
		}
		return result;
	}

	/** Store a String value in the prefs.
	* @param path Path for the value to store.
	* @param key Key to store the value under.
	* @param value The String value to store; null removes the key.
	*/
	public void put(String path, String key, String value) {
		Preferences node = delegate.node(path);
		// Preferences.put rejects a null value, so null is turned into a remove.
		if (value == null) {
			node.remove(filterKey(key));
		} else {
			node.put(filterKey(key), value);
		}
	}

	/** Get a boolean value from the prefs.
	* @param path Path to use to find the value.
	* @param key Key to use to find the ectual boolean value.
	* @param def Default value to return if the value can't be found.
	* @return boolean value from the prefs (will be default if not found).
	*/
	public boolean getBoolean(String path, String key, boolean def) {
		boolean result = def;
		Preferences node = node(path);
		if (node != null) {
			result = node.getBoolean(filterKey(key), def);
		}
		return result;
	}

	public void putBoolean(String path, String key, boolean value) {
		Preferences node = delegate.node(path);
		node.putBoolean(filterKey(key),value);
	}

	public byte[] getByteArray(String path, String key, byte[] def) {
		byte[] result = def;
		Preferences node = node(path);
		if (node != null) {
			result = node.getByteArray(filterKey(key), def);
		}
		return result;
	}

	public void putByteArray(String path, String key, byte[] value) {
		Preferences node = delegate.node(path);
		if (value == null) {
			node.remove(filterKey(key));
		} else {
			// Stored as Base64 text by java.util.prefs.
			node.putByteArray(filterKey(key),value);
		}
	}

	public double getDouble(String path, String key, double def) {
		double result = def;
		Preferences node = node(path);
		if (node != null) {
			result = node.getDouble(filterKey(key), def);
		}
		return result;
	}

	public void putDouble(String path, String key, double value) {
		Preferences node = delegate.node(path);
		node.putDouble(filterKey(key),value);
	}

	public float getFloat(String path, String key, float def) {
		float result = def;
		Preferences node = node(path);
		if (node != null) {
			result = node.getFloat(filterKey(key), def);
		}
		return result;
	}

	public void putFloat(String path, String key, float value) {
		Preferences node = delegate.node(path);
		node.putFloat(filterKey(key),value);
	}

	public int getInt(String path, String key, int def) {
		int result = def;
		Preferences node = node(path);
		if (node != null) {
			result = node.getInt(filterKey(key), def);
		}
		return result;
	}

	public void putInt(String path, String key, int value) {
		Preferences node = delegate.node(path);
		node.putInt(filterKey(key),value);
	}

	public long getLong(String path, String key, long def) {
		long result = def;
		Preferences node = node(path);
		if (node != null) {
			result = node.getLong(filterKey(key), def);
		}
		return result;
	}

	public void putLong(String path, String key, long value) {
		Preferences node = delegate.node(path);
		node.putLong(filterKey(key), value);
	}

	/** Retrieve a String from the prefs and translate into integers (ie: 22,35,3,1,5 -> [ 22, 35, 3, 1, 5 ] ).
	* @param path Path to get the intArray from.
	* @param key Key to get the intArray from.
	* @param def Default value to return in case the intArray cannot be retrieved
	* @return The intarray.
	*/
	public int[] getStringBasedIntArray(String path, String key, int[] def) {
		// A missing key gives def, but an empty stored string gives an empty array, not def.
		String value = get(path, key, null);
		int[] results = null;
		if (value != null) {
			results = stringToInts(value, SEP_DEFAULT);
		} else {
			results = def;
		}
		return results;
	}

	/** Save an intArray as a string.
	* @param path Path to save the values to.
	* @param key Key to use when storing the intArray.
	* @param value The intArray to store.
	*/
	public void putStringBasedIntArray(String path, String key, int[] value) {
		// A null array is stored as "", which reads back as an empty array rather than def.
		put(path, key, intsToString(value, SEP_DEFAULT));
	}

	/** Translate an array of integers to a string, ie: [ 22, 35, 3, 1, 5 ] -> 22,35,3,1,5
	* @param array The array of integers.  If null, an empty string will be returned.
	* @param sep The separator that we'll use to separate the integers.
	* @return String with integers in it.
	*/
	public static String intsToString(int[] array, String sep) {
		if (log.isDebugEnabled()) log.debug("intsToString - array=" + array + ", sep=" + sep);
		StringBuffer buffer = new StringBuffer();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// Separator only between values: [22, 35] with "," gives "22,35", and an empty
				// array gives "".
				if (i > 0) buffer.append(sep);
				buffer.append(array[i]);
			}
		}
		if (log.isDebugEnabled()) log.debug("intsToString - buffer=" + buffer);
		return buffer.toString();
	}

	/** Translate a String (ie: 22,35,3,1,5 -> [ 22, 35, 3, 1, 5 ]) into an array of integers.
	* @param str The String with integers in it.  If the string is null, an empty array will be returned.
	* @return The array of integers.
	*/
	public static int[] stringToInts(String str, String sep) {
		if (log.isDebugEnabled()) log.debug("stringToInts - str=" + str + ", sep=" + sep);
		ArrayList list = new ArrayList();
		if (str != null) {
			// StringTokenizer skips empty tokens, so "1,,2" gives [1, 2].
			StringTokenizer tokenizer = new StringTokenizer(str, sep);
			while (tokenizer.hasMoreTokens()) {
				String s = tokenizer.nextToken();
				try {
					// Tokens that do not parse are dropped with a warning: "1, 2,x" gives [1]
					// because " 2" has a space. A null string gives an empty array.
					list.add(Integer.valueOf(s));
				} catch (NumberFormatException x) {
					log.warn("stringToInts - failed to parse as integer: " + s, x);
				}
			}
		}
		if (log.isDebugEnabled()) log.debug("stringToInts - list=" + list);
		int[] results = new int[list.size()];
		for (int i = 0; i < results.length; i++) {
			Integer num = (Integer) list.get(i);
			results[i] = num.intValue();
		}
		return results;
	}
}
