package com.briberia.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Root file data store interface. Use this when there are different types of
 * data management paradigms such as in-memory, xml and serialized binary files.
 * 
 */
public interface ConfigStore<T> {

	/**
	 * Return configuration data
	 * @return Collection Configuration data
	 */
	public Collection<T> loadObjects() throws DataStoreException;

	/**
	 * Store configuration data
	 * @param list Collection configuration data
	 */
	public void storeObjects(final Collection<T> list) throws DataStoreException;

	/**
	 * Return all custom rules applied to this ConfigStore
	 * @return null or Map
	 */
	public Map getCustomRules();

	/**
	 * Apply new rules to this ConfigStore.
	 * @param rules New set of ConfigStore rules
	 */
	public void setCustomRules(final Map rules);

}
