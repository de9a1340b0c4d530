/*
 * Part of the stand-in for the Jini lookup service (see LookupService): the
 * remote calls that its registrar proxy forwards.
 */
package com.briberia.stubs.jini;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

public interface LookupBackEnd extends Remote
{
	public ServiceRegistration register(ServiceItem item, long leaseDuration) throws RemoteException;

	public ServiceMatches lookup(ServiceTemplate template, int maxMatches) throws RemoteException;
}
