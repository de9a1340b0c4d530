package com.briberia.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper for client-to-server command requests with optional parameters
 * mapped to the request attribute.
 * 
 */
public class ConfigCommand<P, V> implements Serializable {

	/** serial id */
	private static final long serialVersionUID = 430;
	/** command string */
	private final String name;
	/** command parameters or filters */
	private final Map<P, V> paramMap = new LinkedHashMap<P, V>();

	/**
	 * Construct a command with a name
	 *
	 * @param name
	 */
	public ConfigCommand(final String name) {
		this.name = name;
	}

	/**
	 * Return the command name
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return value for given parameter
	 *
	 * @param key P
	 * @return V
	 */
	public V getParamValue(final P key) {
		// Every access to paramMap locks on the map itself. Code using getParamMap must lock on it
		// the same way.
		synchronized (paramMap) {
			return paramMap.get(key);
		}
	}

	/**
	 * Set the value for a parameter
	 *
	 * @param key P
	 * @param value V
	 */
	public void setParamValue(final P key, final V value) {
		synchronized (paramMap) {
			paramMap.put(key, value);
		}
	}

	/**
	 * Add the ID of a new command parameter
	 *
	 * @param key P
	 */
	public void putParam(final P key) {
		// getParamValue returns null both for such a key and for a key never added. Only
		// getParamList tells the two apart.
		setParamValue(key, null);
	}

	/**
	 * Remove the ID of a given command parameter
	 *
	 * @param key P
	 */
	public void removeParam(final P key) {
		synchronized (paramMap) {
			paramMap.remove(key);
		}
	}

	/**
	 * Return list of command parameters
	 *
	 * @return List of command parameters
	 */
	public List<P> getParamList() {
		synchronized (paramMap) {
			// Returns a copy in insertion order, so callers can iterate it without holding the
			// lock. Re-setting an existing key keeps its original position.
			return new ArrayList<P>(paramMap.keySet());
		}
	}

	/**
	 * Return list of command parameter values
	 *
	 * @return List of command parameter values
	 */
	public List<V> getParamValueList() {
		synchronized (paramMap) {
			return new ArrayList<V>(paramMap.values());
		}
	}

	/**
	 * Set the list of command parameters. All existing values will be wiped out.
	 *
	 * @param paramList List of command parameters
	 */
	public void setParamList(final List<P> paramList) {
		synchronized (paramMap) {
			// Duplicates in paramList collapse into one entry, placed where the first one appears.
			paramMap.clear();
			if (paramList != null) {
				// map all params with null value
				for (final P param : paramList) {
					paramMap.put(param, null);
				}
			}
		}
	}

	/**
	 * Returns this backing map for synchronized data processing
	 *
	 * @return Map
	 */
	protected Map<P, V> getParamMap() {
		// This is the live map, not a copy. Synchronize on it while reading or changing it.
		return paramMap;
	}

	/**
	 * Returns this wrapper's command string
	 *
	 * @return String
	 */
	public String toString() {
		return getName();
	}

}
