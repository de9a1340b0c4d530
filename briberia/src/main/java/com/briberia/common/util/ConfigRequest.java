package com.briberia.common.util;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A wrapper for client-to-server configuration requests with optional attributes
 * mapped to the request attribute.
 * 
 */
public class ConfigRequest<C> implements Serializable {

	/** serial id */
	private static final long serialVersionUID = 430;

	/** current configuration request */
	private final C command;

	/** attribute mappings */
	private final Map<String, Object> attribMap = new LinkedHashMap<String, Object>();

	/** userprincipal */
	private Principal userInfo;

	/**
	 * Construct a new configuration request for given command
	 * without user info.
	 *
	 * @param command C
	 */
	public ConfigRequest(final C command) {
		// Both constructors funnel here. userInfo may start null and be set later through
		// setUserInfo.
		this(command, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param command
	 * @param user
	 */
	public ConfigRequest(final C command, final Principal user) {
		this.command = command;
		userInfo = user;
	}

	/**
	 * Return the configuration request command
	 *
	 * @return
	 */
	public C getCommand() {
		return command;
	}

	/**
	 * Return the value of named attributed.
	 *
	 * @param name String
	 * @return Object
	 */
	public Object getAttribute(final String name) {
		// Returns null both for an absent name and for a name stored with a null value.
		return attribMap.get(name);
	}

	/**
	 * Set the value of a named attribute
	 *
	 * @param name String
	 * @param value Object
	 */
	public void setAttribute(final String name, final Object value) {
		// A null name is ignored without error, so the map never holds a null key.
		if (name != null) {
			attribMap.put(name, value);
		}
	}

	/**
	 * Return a defensive copy of configuration attributes
	 *
	 * @return Map
	 */
	public Map<String, ?> getAttributes() {
		// Changes to the copy do not reach this request. The copy keeps insertion order.
		return new LinkedHashMap<String, Object>(attribMap);
	}

	/**
	 * Set multiple attributes at once
	 *
	 * @param newAttribs Map of new attributes
	 */
	public void setAttributes(final Map<String, ?> newAttribs) {
		// Replaces rather than merges: names not in newAttribs are dropped. newAttribs must not be
		// null.
		attribMap.clear();
		attribMap.putAll(newAttribs);
	}

	/**
	 * Returns the backing map object for synchronized data processing.
	 *
	 * @return Map
	 */
	protected Map getAttributeMap() {
		// This is the live map, so writes through it skip the null-name check in setAttribute.
		return attribMap;
	}

	/**
	 * Get user principal associated with this request
	 *
	 * @return Principal
	 */
	public Principal getUserInfo() {
		return userInfo;
	}

	/**
	 * Set the user principal.
	 *
	 * @param info Principal
	 */
	public void setUserInfo(final Principal info) {
		this.userInfo = info;
	}

	/**
	 * Return the string value format of this request
	 *
	 * @return String
	 */
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append('"').append(this.getCommand()).append('"');
		buf.append(" : ").append(this.getUserInfo());
		// Prints the backing map directly without copying it. Entries appear in insertion order.
		buf.append(" : ").append(this.getAttributeMap());
		return buf.toString();
	}

}
