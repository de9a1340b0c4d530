package com.briberia.icontrol.service;

import net.jini.entry.AbstractEntry;

/**
 * Jini entry: Long unique identifier of a service.
 */
public class MirandaLongID extends AbstractEntry
{
	private static final long serialVersionUID = 1L;

	public String id;

	public MirandaLongID()
	{
	}

	public MirandaLongID(String id)
	{
		// Jini entries need public object fields and a public no-arg constructor.
		this.id = id;
	}
}
