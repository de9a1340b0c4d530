package com.briberia.common.util;

import java.util.Collection;

/**
 * Data translator interface API.
 * 
 */

public interface DataTranslator<T> {

	/**
	 * Return collection for given serialized text input
	 * @param text String
	 * @return Collection
	 */
	public Collection<T> toObjects(String text);

	/**
	 * Return serialized text for given objects
	 * @param list Collection
	 * @return String
	 */
	public String toText(Collection<T> list);

}
