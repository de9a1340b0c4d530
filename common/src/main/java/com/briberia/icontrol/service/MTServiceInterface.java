package com.briberia.icontrol.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote calls of a service, made by its clients through its proxy.
 */
public interface MTServiceInterface extends Remote
{
	public Object getServiceDataObject() throws RemoteException;

	/**
	 * The listener is itself Remote, so the service calls back into the client's JVM.
	 */
	public void addUpdateListener(MTUpdateInterface listener) throws RemoteException;

	public void setParameter(Object key, String type, Object value) throws RemoteException;
}
