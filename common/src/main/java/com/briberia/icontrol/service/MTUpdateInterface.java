package com.briberia.icontrol.service;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Client call-back for service parameter updates.
 */
public interface MTUpdateInterface extends Remote
{
	/**
	 * proxyToken tells the client which service the parameters come from.
	 */
	public void update(Object proxyToken, Map parameters) throws RemoteException;
}
