package com.briberia.icontrol.service.device;

import java.io.Serializable;

/**
 * A device reached over IP.
 */
public class IPDeviceData implements Serializable
{
	/**
	 * The serialVersionUID is fixed, so a field renamed here reads as its default from peers
	 * holding the older class.
	 */
	private static final long serialVersionUID = 1L;

	public String name;

	public String address;

	public int portNumber;

	/** state the user asked for: 1 online, 0 standby */
	public int userState;

	/** connection status: 0 idle, 1 connected, 2 error, 3 connecting */
	public int status;
}
