package com.briberia.icontrol.service;

import net.jini.entry.AbstractEntry;

/**
 * Jini entry: Path of the service in the clients' logical tree.
 */
public class LogicalPath extends AbstractEntry
{
	private static final long serialVersionUID = 1L;

	/**
	 * Jini entries need public object fields and a public no-arg constructor. A null field matches
	 * anything in a lookup template.
	 */
	public String path;

	public LogicalPath()
	{
	}

	public LogicalPath(String path)
	{
		this.path = path;
	}
}
