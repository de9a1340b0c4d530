package com.briberia.icontrol.service;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Map;

/**
 * Proxy of a service, handed to clients by the Jini lookup services: calls
 * the service through its RMI stub.
 */
public class MTGenProxy implements MTServiceInterface, Serializable
{
	private static final long serialVersionUID = 1L;

	private final MTServiceInterface service;

	/** client-side properties of the proxy */
	private final Map properties;

	public MTGenProxy(MTGenericService service, Map properties) throws NoSuchObjectException
	{
		// The stub is kept rather than the service, so serializing the proxy hands clients a
		// remote reference. toStub throws NoSuchObjectException for an unexported object.
		this.service = (MTServiceInterface)RemoteObject.toStub(service);
		this.properties = properties;
	}

	public Object getServiceDataObject() throws RemoteException
	{
		return service.getServiceDataObject();
	}

	public void addUpdateListener(MTUpdateInterface listener) throws RemoteException
	{
		service.addUpdateListener(listener);
	}

	public void setParameter(Object key, String type, Object value) throws RemoteException
	{
		service.setParameter(key, type, value);
	}
}
