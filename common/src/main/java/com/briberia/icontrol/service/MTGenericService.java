package com.briberia.icontrol.service;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;

import org.apache.log4j.Logger;

/**
 * Base of the RMI services published through Jini.
 */
public abstract class MTGenericService extends UnicastRemoteObject implements MTServiceInterface
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(MTGenericService.class);

	/** parameters handed to clients */
	protected Map parameters;

	/** current service state, by parameter name */
	protected Map ServiceStateTable = new Hashtable();

	/** token identifying this service */
	protected String proxyToken;

	/**
	 * Vector is synchronized, so listeners can be added while a notification runs.
	 */
	private final List updateListeners = new Vector();

	private JoinManager joinManager;

	protected MTGenericService() throws RemoteException
	{
		super();
	}

	public void addUpdateListener(MTUpdateInterface listener)
	{
		updateListeners.add(listener);
	}

	/**
	 * Send the service state to the update listeners; a listener that
	 * can't be reached is dropped.
	 */
	protected void notifyProxyListeners()
	{
		// Loops over a copy, so a failed listener can be removed inside the loop.
		Object[] listeners = updateListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			// Each listener gets a fresh snapshot taken at its own call. Later listeners may see
			// newer state than earlier ones.
			try
			{
				((MTUpdateInterface)listeners[i]).update(proxyToken, new HashMap(ServiceStateTable));
			}
			catch (RemoteException ex)
			{
				log.warn("notifyProxyListeners - dropping listener", ex);
				// Only a RemoteException drops a listener. A runtime exception from update
				// propagates and skips the remaining listeners.
				updateListeners.remove(listeners[i]);
			}
		}
	}

	/**
	 * Register the proxy with the attributes at the Jini lookup services of
	 * the hosts in icontrol.client.multiunicastlist (unicast discovery only).
	 * 
	 * @param attributes Entry[]
	 * @param proxy the object clients get from the lookup services
	 * @throws IOException when a host is not a valid locator or the join fails
	 */
	protected void joinJiniCommunity(Entry[] attributes, Object proxy) throws IOException
	{
		String[] hosts = System.getProperty("icontrol.client.multiunicastlist", "localhost").split(",");
		LookupLocator[] locators = new LookupLocator[hosts.length];
		for (int i = 0; i < hosts.length; i++)
		{
			// A host that is not a valid locator makes this throw MalformedURLException, an
			// IOException.
			locators[i] = new LookupLocator("jini://" + hosts[i].trim());
		}
		joinManager = new JoinManager(proxy, attributes, (ServiceIDListener)null, new LookupLocatorDiscovery(locators), null);
		log.info("joinJiniCommunity - " + proxyToken);
	}
}
