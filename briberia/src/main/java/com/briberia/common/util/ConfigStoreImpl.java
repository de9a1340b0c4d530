package com.briberia.common.util;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Abstract file-based configuration data store.
 * 
 */
public abstract class ConfigStoreImpl<T> implements ConfigStore<T> {

	/** logging handler */
	private static final Logger log = Logger.getLogger(ConfigStoreImpl.class);

	/** data file */
	private final File dataFile;

	/** valid data object type. null-allowed for unknown or mixed data types */
	private final Class validType;

	/** initial set of custom rules */
	private Map customRules;

	/**
	 * Constructor with unknown data type
	 *
	 * @param dataFile
	 * @throws IllegalArgumentException when dataFile is null
	 */
	public ConfigStoreImpl(final File dataFile) {
		this(dataFile, null);
	}

	/**
	 * Constructor with default data store implementation.
	 *
	 * @param dataFile
	 * @param validType Class
	 * @throws IllegalArgumentException when dataFile is null
	 */
	public ConfigStoreImpl(final File dataFile, final Class validType) {
		// Fail fast here, because load, store and toString all dereference dataFile without
		// checks.
		if (dataFile == null) throw new IllegalArgumentException("null dataFile");
		this.dataFile = dataFile;
		this.validType = validType;
		// Going through the setter guarantees customRules is non-null after construction. An
		// overriding subclass setter runs here, before the subclass's own fields are initialised.
		setCustomRules(null);
	}

	/**
	 * Return the data file managed by this ConfigStore implementation
	 *
	 * @return File
	 */
	public File getDataFile() {
		return dataFile;
	}

	/**
	 * Return valid object type for this data store
	 *
	 * @return Class
	 */
	public Class getValidType() {
		return validType;
	}

	/**
	 * Return all custom rules applied to this ConfigStore
	 * @return Map
	 */
	public Map getCustomRules() {
		return customRules;
	}

	/**
	 * Apply new rules to this ConfigStore. A null value applies an empty set.
	 * @param rules New set of ConfigStore rules
	 */
	public void setCustomRules(final Map rules) {
		// A non-null map is kept by reference, not copied.
		customRules = (rules != null) ? rules : new HashMap();
	}

	/**
	 * Load objects from current data file.
	 * 
	 * @return Collection
	 */
	public Collection<T> loadObjects() throws DataStoreException {
		return doLoad(getDataFile());
	}

	/**
	 * Store given objects to data file. This method also ensures that
	 * a directory path to the data file is created.
	 * 
	 * @param list Collection
	 */
	public void storeObjects(final Collection<T> list) throws DataStoreException {
		doStore(getDataFile(), list);
	}

	/**
	 * Perform load task.
	 * 
	 * @param file File
	 * @return Collection, or null when the file does not exist
	 * @throws DataStoreException when load process failed
	 */
	protected Collection<T> doLoad(final File file) throws DataStoreException {
		Collection<T> list = null;
		try {
			// A missing path or a directory is not an error. It is logged and null is returned, so
			// callers must handle null as well as an empty collection.
			if (file.isFile()) {
				final byte[] bytes = FileUtilities.loadBytes(file);
				list = decodeEntries(bytes);
			} else {
				log.error("doLoad - file not found: " + file.getAbsolutePath());
			}
		} catch (Exception x) {
			// Every exception from reading or decoding, including runtime ones from decodeEntries,
			// is wrapped with the file as source.
			log.error("doLoad - failed", x);
			throw new DataStoreException(file, "load failed", x);
		}
		return list;
	}

	/**
	 * Perform store action.
	 * 
	 * @param file File
	 * @param list Collection
	 * @throws DataStoreException when store process failed
	 */
	protected void doStore(final File file, final Collection<T> list) throws DataStoreException {
		try {
			// Encoding runs before the directory is created, so an encoding failure leaves the
			// file system untouched.
			final byte[] bytes = encodeEntries(list);
			FileUtilities.createParentPath(file);
			FileUtilities.storeBytes(bytes, file);
		} catch (Exception x) {
			log.error("doStore - failed", x);
			// Unlike doLoad, the source here is the collection being stored, not the file.
			throw new DataStoreException(list, "store failed", x);
		}
	}

	/**
	 * Return whether or not given data is a valid data object
	 *
	 * @param obj
	 * @return boolean
	 */
	protected boolean isValidData(final Object obj) {
		return isMatchedType(obj, validType);
	}

	/**
	 * Static utility method to check if a object is compatible or is
	 * an instance of given class type.
	 *
	 * @param obj
	 * @param validType
	 * @return boolean
	 */
	protected static boolean isMatchedType(final Object obj, final Class validType) {
		// Null never matches, even when validType is null. A null validType accepts any non-null
		// object.
		if (obj == null) return false;
		return (validType == null) || validType.isInstance(obj);
	}

	/**
	 * Return string representation of this configuration store
	 *
	 * @return String
	 */
	public String toString() {
		// Cannot be null, because the constructor rejects a null dataFile.
		return getDataFile().getAbsolutePath();
	}

	/**
	 * Return an object-based entry list decoded from given data. Implementation classes
	 * will decode and decipher the data bits using the appropriate means.
	 *
	 * @param data byte[]
	 * @return Collection
	 */
	protected abstract Collection<T> decodeEntries(byte[] data);

	/**
	 * Return a byte-based entry list encoded from  given object entries.
	 * Implementation classes will encode the data bits using the appropriate means.
	 *
	 * @param entries Collection
	 * @return byte[]
	 */
	protected abstract byte[] encodeEntries(Collection<T> entries);

}
