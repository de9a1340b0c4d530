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
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Facade to wrap Java's <code>Preferences</code> framework.
 *
 */
public final class PreferencesFacade {

    private static final Logger log = Logger.getLogger(PreferencesFacade.class);

    /** default separator string */
    public static final String SEP_DEFAULT = ","; //NON-NLS

    /** default filename to use for storing preferences on disk */
    public static final String FILENAME = "preferences.xml"; //NON-NLS
    
    public static final String MODULE_ICONTROL = "iControl"; //NON-NLS
    /**
     * Built once at class load from user.home. For example, "/home/u" gives
     * "/home/u/.iControl/preferences.xml".
     */
    public static final String MODULE_PATH_ICONTROL = makePathName(MODULE_ICONTROL);

    private static PreferencesFacade instance;

    /**
     * All paths are resolved against the user root, so relative and absolute paths end up in the
     * same tree.
     */
    private Preferences delegate = createDelegate();

    /**
     * Construct a new instance. Private since only one instance is needed.
     */
    private PreferencesFacade() {
    }

    public static synchronized PreferencesFacade getInstance() {
        if (instance == null)
            instance = new PreferencesFacade();
        return instance;
    }

    /**
     * Create the preferences object for this node.
     */
    private Preferences createDelegate() {
        return Preferences.userRoot();
    }

    /**
     * Get the delegate.
     */
    protected Preferences getDelegate() {
        return delegate;
    }

    /**
     * Create pathname in user's home directory
     */
    public static String makePathName(String moduleName) {
        StringBuffer buf = new StringBuffer(
                System.getProperty("user.home", ".")); //NON-NLS
        buf.append('/').append('.').append(moduleName).append('/').append(FILENAME);
        return buf.toString();
    }

    /**
     * Make sure the parent directory of the given filename exists, creating
     * it if needed.
     * 
     * @param pathname  filename and path to validate
     * 
     * @return File for the given filename
     */
    public static File makeValidFile(String pathname) {

        if (log.isDebugEnabled())
            log.debug("makeValidFile - " + pathname); //NON-NLS
        // Made absolute so that a bare name such as "preferences.xml" still has a parent
        // directory.
        File file = new File(pathname).getAbsoluteFile();

        File dir = file.getParentFile();
        // Only a filesystem root has no parent.
        if (dir == null) {
            log.error("makeValidFile - failed to determine parent directory for: " + pathname); //NON-NLS
            throw new IllegalStateException("failed to determine parent directory"); //NON-NLS
        }
        if (!dir.exists()) {
            try {
                if (log.isInfoEnabled())
                    log.info("makeValidFile - creating parent directory: " + dir.getPath()); //NON-NLS
                // A failed mkdirs is only logged. The file is still returned, and opening it later
                // will fail.
                boolean result = dir.mkdirs();
                if (log.isDebugEnabled())
                    log.debug("makeValidFile - mkdirs: " + result); //NON-NLS
            } catch (Exception x) {
                log.error("makeValidFile - error while creating " + dir.getPath(), x); //NON-NLS
            }
        }
        if (!dir.exists()) {
            log.error("makeValidFile - directory still doesn't exist: " + dir.getPath()); //NON-NLS
        }

        return file;
    }

    /**
     * Load the preferences from the file specified via <code>pathname</code>.
     * 
     * @param pathname      filename and path to load
     */
    public synchronized void loadFile(String pathname) {
        // Boolean.getBoolean is true only when the system property is exactly "true" (ignoring
        // case). Otherwise nothing is read.
        if (!Boolean.getBoolean("icontrol.preferences.useSecondaryFile")) {
            log.warn("loadFile - ignored (since 3.30)"); //NON-NLS
            return;
        }
        if (log.isDebugEnabled())
            log.debug("loadFile - " + pathname); //NON-NLS
        
        InputStream stream = null;
        try {
            File file = new File(pathname);
            // A missing file is a silent no-op. Read or parse errors are logged, not thrown.
            if (file.exists()) {
                if (log.isInfoEnabled())
                    log.info("loadFile - Loading preferences from existing file: " + pathname); //NON-NLS
                stream = new BufferedInputStream(new FileInputStream(file));
                load(stream);
            }
        } catch (Exception x) {
            log.error("loadFile - " + pathname, x); //NON-NLS
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (Exception x) {
                log.warn("loadFile - unable to close stream", x); //NON-NLS
            }
        }
    }

    /**
     * Load preferences from the specified stream.
     * 
     * @param stream input stream to be read from
     * 
     * @throws IOException
     * @throws InvalidPreferencesFormatException 
     */
    private synchronized void load(InputStream stream) throws IOException, InvalidPreferencesFormatException {
        // Locks on System.class while the process-wide properties are changed. The import then
        // uses the platform default XML parser factory, and the finally block restores the
        // property even if the import fails.
        synchronized (System.class) {
            // temporarily remove system property
            // javax.xml.parsers.DocumentBuilderFactory while importing
            String key = "javax.xml.parsers.DocumentBuilderFactory"; //NON-NLS
            Properties props = System.getProperties();
            String value = props.getProperty(key);
            if (value != null) {
                props.remove(key);
                System.setProperties(props);
            }
            try {
                Preferences.importPreferences(stream);
                // The root is fetched again after the import replaces the stored values.
                delegate = createDelegate();
            } finally {
                if (value != null) {
                    // restore the removed property
                    System.setProperty(key, value);
                }
            }
        }
    }

    /**
     * Save prefs to file specified via <code>pathname</code>.
     *
     * @param pathname   filename to save to
     * @return  true if save was successful
     */
    public synchronized boolean saveFile(String pathname) {
        // Same switch as loadFile. When it is off, false is returned and nothing is written.
        if (!Boolean.getBoolean("icontrol.preferences.useSecondaryFile")) {
            log.warn("saveFile - ignored (since 3.30)"); //NON-NLS
            return false;
        }
        boolean success = false;
        OutputStream stream = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            if (log.isInfoEnabled())
                log.info("saveFile - Saving preferences to " + pathname); //NON-NLS
            // Opened for append so that opening does not empty a file that another process may be
            // writing. It is truncated only after the lock is held.
            FileOutputStream fs = new FileOutputStream(makeValidFile(pathname), true);    // truncated only once locked
            channel = fs.getChannel();
            try {
                // tryLock returns null when another process holds the lock. A lock already held in
                // this JVM throws a runtime exception, which is caught below. Either way nothing
                // is written and false is returned.
                lock = channel.tryLock();    // will be null if another program holds the lock
            } catch (RuntimeException x) {
                log.warn("saveFile - lock failed - ignored", x); //NON-NLS
            }
            if (lock != null) {
                channel.truncate(0);
                stream = new BufferedOutputStream(fs);
                // Exports the whole user tree, not only the iControl module.
                delegate.exportSubtree(stream);
                stream.flush();
                success = true;
            }
        } catch (Throwable x) {
            log.error("saveFile - " + pathname, x); //NON-NLS
        } finally {
            // Order is lock, then channel, then stream. Closing the channel also closes the
            // FileOutputStream when no buffered stream was created.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException x) {
                    log.warn("saveFile - unable to release lock", x); //NON-NLS
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException x) {
                    log.warn("saveFile - unable to close channel", x); //NON-NLS
                }
            }
            try {
                if (stream != null) stream.close();
            } catch (Exception x) {
                log.warn("saveFile - unable to close stream", x); //NON-NLS
            }
        }

        return success;
    }

    // delegate methods
    
    private String filterKey(String key) {
        // Turns a null key into IllegalArgumentException before the Preferences API sees it.
        if (key == null) throw new IllegalArgumentException("key is null"); //NON-NLS
        return key;
    }

    /**
     * Returns null rather than creating the node, so reads never create nodes. The put methods
     * call delegate.node directly, which does create them.
     */
    private Preferences node(String path) {
        Preferences result = null;
        try {
            if (pathExists(path))
                result = delegate.node(path);
        } catch (BackingStoreException x) {
            log.error("node - failed", x); //NON-NLS
        }
        return result;
    }

    public boolean pathExists(String path) throws BackingStoreException {
        return delegate.nodeExists(path);
    }

    public String[] keys(String path) {
        String[] names = null;
        Preferences node = node(path);
        if (node != null) {
            try {
                names = node.keys();
            } catch (BackingStoreException x) {
                log.error("keys - failed", x); //NON-NLS
            }
        }
        // A missing node or a backing store failure gives an empty array, never null.
        if (names == null) {
            names = new String[0];
        }
        return names;
    }

    public String[] childrenNames(String path) {
        String[] names = null;
        Preferences node = node(path);
        if (node != null) {
            try {
                names = node.childrenNames();
            } catch (BackingStoreException x) {
                log.error("childrenNames - failed", x); //NON-NLS
            }
        }
        if (names == null) {
            names = new String[0];
        }
        return names;
    }

    /**
     * Remove specified node <em>and all of its children</em> from the
     * preferences.
     *
     * @param path path identifying node whose removal is requested
     * @throws BackingStoreException
     */
    public void remove(String path) throws BackingStoreException {
        // Removing a missing path does nothing. The parent is synced so that the removal is
        // written to the store.
        Preferences node = node(path);
        if (node != null) {
            Preferences parent = node.parent();
            node.removeNode();
            parent.sync();
        }
    }

    /**
     * When the path is missing, def is returned and the key is never checked, so a null key does
     * not throw.
     */
    public String get(String path, String key, String def) {
        String result = def;
        Preferences node = node(path);
        if (node != null)
            result = node.get(filterKey(key), def);

        if (log.isDebugEnabled())
            log.debug("get - " + path + "/" + key + "=" + result); //NON-NLS
        return result;
    }

    public void put(String path, String key, String value) {
        if (log.isDebugEnabled())
            log.debug("put - " + path + "/" + key + "=" + value); //NON-NLS
        Preferences node = delegate.node(path);
        // A null value removes the key instead of storing it.
        if (value == null) node.remove(filterKey(key));
        else node.put(filterKey(key), value);
    }

    public boolean getBoolean(String path, String key, boolean def) {
        boolean result = def;
        Preferences node = node(path);
        if (node != null) 
            result = node.getBoolean(filterKey(key), def);
        return result;
    }

    public void putBoolean(String path, String key, boolean value) {
        Preferences node = delegate.node(path);
        node.putBoolean(filterKey(key), value);
    }

    public byte[] getByteArray(String path, String key, byte[] def) {
        byte[] result = def;
        Preferences node = node(path);
        if (node != null) 
            result = node.getByteArray(filterKey(key), def);
        return result;
    }

    public void putByteArray(String path, String key, byte[] value) {
        Preferences node = delegate.node(path);
        if (value == null)
            node.remove(filterKey(key));
        else
            node.putByteArray(filterKey(key), value);
    }

    public double getDouble(String path, String key, double def) {
        double result = def;
        Preferences node = node(path);
        if (node != null) 
            result = node.getDouble(filterKey(key), def);
        return result;
    }

    public void putDouble(String path, String key, double value) {
        Preferences node = delegate.node(path);
        node.putDouble(filterKey(key), value);
    }

    public float getFloat(String path, String key, float def) {
        float result = def;
        Preferences node = node(path);
        if (node != null) 
            result = node.getFloat(filterKey(key), def);
        return result;
    }

    public void putFloat(String path, String key, float value) {
        Preferences node = delegate.node(path);
        node.putFloat(filterKey(key), value);
    }

    public int getInt(String path, String key, int def) {
        int result = def;
        Preferences node = node(path);
        if (node != null) 
            result = node.getInt(filterKey(key), def);
        return result;
    }

    public void putInt(String path, String key, int value) {
        Preferences node = delegate.node(path);
        node.putInt(filterKey(key), value);
    }

    public long getLong(String path, String key, long def) {
        long result = def;
        Preferences node = node(path);
        if (node != null)
            result = node.getLong(filterKey(key), def);
        return result;
    }

    public void putLong(String path, String key, long value) {
        Preferences node = delegate.node(path);
        node.putLong(filterKey(key), value);
    }

    // Supplied methods

    /**
     * The API for the Preferences package has no means of storing integer
     * arrays. This version converts the multi-value array into a delimited
     * string, and writes it using <code>put</code>.
     *
     * @param path path identifying node to get value from
     * @param key key to associate with the value
     * @param value value to be written
     */
    public void putStringBasedIntArray(String path, String key, int[] value) {
        // For example, {1,2,3} is stored as "1,2,3". A null array is stored as "".
        put(path, key, intsToString(value, SEP_DEFAULT));
    }

    /**
     * The API for the Preferences package has no means of storing integer
     * arrays. This version reads the value as a delimited string and
     * translates it back into integers, returning the default value if the
     * key is not found. There is a corresponding method for writing out a
     * string-based representation.
     *
     * @param path path identifying node to get stored value from
     * @param key key associated with the value
     * @param def default value
     * @return value stored in preferences as array of integers
     */
    public int[] getStringBasedIntArray(String path, String key, int[] def) {

        // get as a string (will be null if not found)
        String value = get(path, key, null);
        int[] results = null;
        if (value != null) {
            // decode the string to int[]
            results = stringToInts(value, SEP_DEFAULT);
        } else {
            // def is used only when the key is absent. A stored "" decodes to an empty array, not
            // to def.
            results = def;
        }
        return results;
    }

    /**
     * Helper function converting an integer array into a string, the
     * counterpart of <code>stringToInts</code>.
     *
     * @param array array of integers to be written out
     * @param sep separator characters to be inserted between integers
     * @return String containing character-based representation of the array,
     * using given separator
     */
    public static String intsToString(int[] array, String sep) {
        if (log.isDebugEnabled())
            log.debug("intsToString - array=" + array + ", sep=" + sep); //NON-NLS
        StringBuffer buffer = new StringBuffer();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // The separator goes only between elements, so there is no trailing separator.
                if (i > 0) buffer.append(sep);
                buffer.append(array[i]);
            }
        }
        if (log.isDebugEnabled())
            log.debug("intsToString - buffer=" + buffer); //NON-NLS
        return buffer.toString();
    }

    /**
     * Reconstructs an integer array from a string, which views it as a list
     * of integers separated by some separator string.  Omits any values in
     * the string which are not parseable as integers, logging a warning.
     *
     * @param str string representation of the value to be reconstructed
     * @param sep separator characters inserted between integers
     * @return an integer array containing all of the elements decoded from
     * the string.  Non-decoded elements are omitted
     */
    public static int[] stringToInts(String str, String sep) {
        if (log.isDebugEnabled())
            log.debug("stringToInts - str=" + str + ", sep=" + sep); //NON-NLS
        List<Integer> list = new ArrayList<Integer>();
        if (str != null) {
            // StringTokenizer treats each character of sep as a delimiter and skips empty tokens.
            // Tokens are not trimmed, so "1,,x, 3" gives [1] and warns for "x" and " 3".
            StringTokenizer tokenizer = new StringTokenizer(str, sep);
            while (tokenizer.hasMoreTokens()) {
                String s = tokenizer.nextToken();
                try {
                    list.add(Integer.valueOf(s));
                } catch (NumberFormatException x) {
                    log.warn("stringToInts - failed to parse as integer: " + s, x); //NON-NLS
                }
            }
        }
        if (log.isDebugEnabled())
            log.debug("stringToInts - list=" + list); //NON-NLS
        int[] results = new int[list.size()];
        for (int i = 0; i < results.length; i++) {
            Integer num = list.get(i);
            results[i] = num.intValue();
        }
        return results;
    }

}
