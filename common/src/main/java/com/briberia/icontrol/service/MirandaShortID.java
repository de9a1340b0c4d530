package com.briberia.icontrol.service;

import net.jini.entry.AbstractEntry;

/**
 * Jini entry: Short identifier of a service.
 */
public class MirandaShortID extends AbstractEntry
{
	private static final long serialVersionUID = 1L;

	public String id;

	public MirandaShortID()
	{
	}

	public MirandaShortID(String id)
	{
		// Jini entries need public object fields and a public no-arg constructor. A null id
		// matches any service in a lookup.
		this.id = id;
	}
}
