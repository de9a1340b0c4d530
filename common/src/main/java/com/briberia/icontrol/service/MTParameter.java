package com.briberia.icontrol.service;

import java.io.Serializable;

/**
 * A service parameter value as published to clients.
 */
public class MTParameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Serialized to clients, so the value itself must be Serializable.
	 */
	private final Object value;

	/**
	 * @param value parameter value
	 * @param type parameter type
	 * @param valid whether the value is valid
	 * @param priority update priority
	 */
	public MTParameter(Object value, int type, boolean valid, int priority)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
