/*
 * Stand-in for the Jini lookup service (Reggie), whose runtime can't run on
 * Java 17: plain RMI on 127.0.0.1, unicast discovery on 127.0.0.1:4160, and
 * only the register and lookup calls that the manager and its clients make.
 * Registrations never expire.
 */
package com.briberia.stubs.jini;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import com.sun.jini.discovery.Discovery;
import com.sun.jini.discovery.UnicastResponse;
import com.sun.jini.lookup.entry.LookupAttributes;

public class LookupService implements LookupBackEnd
{
	private static final Logger log = Logger.getLogger(LookupService.class);

	/** unicast discovery port */
	public static final int PORT = 4160;

	/** the exported lookup service, kept from the distributed garbage collector */
	private static LookupService instance;

	/** registered services by service ID */
	private final Map items = new LinkedHashMap();

	private final ServiceRegistrar proxy;

	public LookupService() throws IOException
	{
		RMIServerSocketFactory loopback = new RMIServerSocketFactory()
		{
			public ServerSocket createServerSocket(int port) throws IOException
			{
				return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			}
		};
		LookupBackEnd stub = (LookupBackEnd)UnicastRemoteObject.exportObject(this, 0, null, loopback);
		proxy = new Registrar(stub, newServiceID());
	}

	private static ServiceID newServiceID()
	{
		UUID id = UUID.randomUUID();
		return new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits());
	}

	/**
	 * leaseDuration is ignored here, whereas Reggie bounds the granted lease by the requested
	 * duration; the item stays in the map for the life of this process.
	 */
	public synchronized ServiceRegistration register(ServiceItem item, long leaseDuration)
	{
		if (item.serviceID == null)
		{
			item.serviceID = newServiceID();
		}
		items.put(item.serviceID, item);
		log.info("register - " + item.serviceID + " " + item.service.getClass().getName());
		return new Registration(item.serviceID);
	}

	public synchronized ServiceMatches lookup(ServiceTemplate template, int maxMatches)
	{
		List found = new ArrayList();
		for (Object item : items.values())
		{
			if (matches(template, (ServiceItem)item))
			{
				found.add(item);
			}
		}
		List first = found.subList(0, Math.min(maxMatches, found.size()));
		return new ServiceMatches((ServiceItem[])first.toArray(new ServiceItem[first.size()]), found.size());
	}

	/** Same service ID when given, an instance of each type, and each attribute template matched. */
	private static boolean matches(ServiceTemplate template, ServiceItem item)
	{
		if (template.serviceID != null && !template.serviceID.equals(item.serviceID))
		{
			return false;
		}
		Class[] types = (template.serviceTypes == null) ? new Class[0] : template.serviceTypes;
		for (int i = 0; i < types.length; i++)
		{
			if (!types[i].isInstance(item.service))
			{
				return false;
			}
		}
		Entry[] wanted = (template.attributeSetTemplates == null) ? new Entry[0] : template.attributeSetTemplates;
		Entry[] attributes = (item.attributeSets == null) ? new Entry[0] : item.attributeSets;
		for (int i = 0; i < wanted.length; i++)
		{
			boolean found = false;
			for (int j = 0; j < attributes.length && !found; j++)
			{
				found = LookupAttributes.matches(wanted[i], attributes[j]);
			}
			if (!found)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Answer unicast discovery requests (protocol version 1 or 2) with the
	 * registrar proxy, one at a time.
	 */
	private void listen() throws IOException
	{
		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		UnicastResponse response = new UnicastResponse("localhost", PORT, new String[0], proxy);
		log.info("listen - unicast discovery on 127.0.0.1:" + PORT);
		while (true)
		{
			Socket socket = server.accept();
			try
			{
				int version = new DataInputStream(socket.getInputStream()).readInt();
				Discovery discovery = (version == 2) ? Discovery.getProtocol2(null) : Discovery.getProtocol1();
				discovery.handleUnicastDiscovery(response, socket, InvocationConstraints.EMPTY, null, Collections.emptyList());
			}
			catch (Exception ex)
			{
				log.error("listen - discovery request failed", ex);
			}
			finally
			{
				socket.close();
			}
		}
	}

	/** The registrar proxy that discovery hands out: forwards to the back end. */
	static class Registrar implements ServiceRegistrar, Serializable
	{
		private static final long serialVersionUID = 1L;

		private final LookupBackEnd backEnd;

		private final ServiceID serviceID;

		Registrar(LookupBackEnd backEnd, ServiceID serviceID)
		{
			this.backEnd = backEnd;
			this.serviceID = serviceID;
		}

		public ServiceRegistration register(ServiceItem item, long leaseDuration) throws RemoteException
		{
			return backEnd.register(item, leaseDuration);
		}

		public Object lookup(ServiceTemplate template) throws RemoteException
		{
			ServiceItem[] items = backEnd.lookup(template, 1).items;
			return (items.length > 0) ? items[0].service : null;
		}

		public ServiceMatches lookup(ServiceTemplate template, int maxMatches) throws RemoteException
		{
			return backEnd.lookup(template, maxMatches);
		}

		public ServiceID getServiceID()
		{
			return serviceID;
		}

		public LookupLocator getLocator()
		{
			return new LookupLocator("localhost", PORT);
		}

		public String[] getGroups()
		{
			return new String[0];
		}

		public EventRegistration notify(ServiceTemplate template, int transitions, RemoteEventListener listener, MarshalledObject handback, long leaseDuration)
		{
			throw new UnsupportedOperationException("notify");
		}

		public Class[] getEntryClasses(ServiceTemplate template)
		{
			throw new UnsupportedOperationException("getEntryClasses");
		}

		public Object[] getFieldValues(ServiceTemplate template, int setIndex, String field)
		{
			throw new UnsupportedOperationException("getFieldValues");
		}

		public Class[] getServiceTypes(ServiceTemplate template, String prefix)
		{
			throw new UnsupportedOperationException("getServiceTypes");
		}
	}

	/** A registration that never expires, so that it is never renewed. */
	static class Registration implements ServiceRegistration, Lease, Serializable
	{
		private static final long serialVersionUID = 1L;

		private final ServiceID serviceID;

		Registration(ServiceID serviceID)
		{
			this.serviceID = serviceID;
		}

		public ServiceID getServiceID()
		{
			return serviceID;
		}

		public Lease getLease()
		{
			return this;
		}

		public long getExpiration()
		{
			return Long.MAX_VALUE;
		}

		public int getSerialFormat()
		{
			return Lease.DURATION;
		}

		/**
		 * The format argument is ignored, so getSerialFormat always reports DURATION, where a real
		 * Jini lease switches between DURATION and ABSOLUTE.
		 */
		public void setSerialFormat(int format)
		{
		}

		public boolean canBatch(Lease lease)
		{
			return false;
		}

		public void addAttributes(Entry[] attributes)
		{
			throw new UnsupportedOperationException("addAttributes");
		}

		public void modifyAttributes(Entry[] templates, Entry[] attributes)
		{
			throw new UnsupportedOperationException("modifyAttributes");
		}

		public void setAttributes(Entry[] attributes)
		{
			throw new UnsupportedOperationException("setAttributes");
		}

		/**
		 * Cancelling throws instead of removing the item, as Reggie would, so a registered service
		 * stays listed until this process ends.
		 */
		public void cancel()
		{
			throw new UnsupportedOperationException("cancel");
		}

		public void renew(long duration)
		{
			throw new UnsupportedOperationException("renew");
		}

		public LeaseMap createLeaseMap(long duration)
		{
			throw new UnsupportedOperationException("createLeaseMap");
		}
	}

	public static void main(String[] args) throws IOException
	{
		BasicConfigurator.configure();
		instance = new LookupService();
		instance.listen();
	}
}
