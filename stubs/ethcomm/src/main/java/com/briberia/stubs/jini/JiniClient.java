/*
 * Stand-in for the Jini client that commands an EthConnectionManager: finds
 * the manager through the lookup service on localhost, then sends one command
 * or prints the frame list.
 */
package com.briberia.stubs.jini;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;

import com.briberia.icontrol.service.MTParameter;
import com.briberia.icontrol.service.MTServiceInterface;
import com.briberia.icontrol.service.device.IPDeviceData;
import com.sun.jini.lookup.entry.BasicServiceType;

public class JiniClient
{
	/**
	 * Return the proxy of the manager of that name, null when none is registered.
	 */
	public static MTServiceInterface find(String commName) throws Exception
	{
		ServiceTemplate template = new ServiceTemplate(null, new Class[] {MTServiceInterface.class},
			new Entry[] {new BasicServiceType("tools.manager." + commName)});
		return (MTServiceInterface)new LookupLocator("jini://localhost").getRegistrar().lookup(template);
	}

	/**
	 * Return the frames the manager publishes as frameNames.
	 */
	public static List frames(MTServiceInterface manager) throws Exception
	{
		Map parameters = (Map)manager.getServiceDataObject();
		return (List)((MTParameter)parameters.get("frameNames")).getValue();
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1 && args.length != 3 && args.length != 5)
		{
			System.err.println("usage: JiniClient <commName> [add <frame> <address> <port> | remove|online|standby <frame>]");
			return;
		}
		MTServiceInterface manager = find(args[0]);
		if (manager == null)
		{
			System.err.println("no EthConnectionManager " + args[0] + " registered");
			return;
		}
		if (args.length == 1)
		{
			for (Iterator it = frames(manager).iterator(); it.hasNext();)
			{
				IPDeviceData frame = (IPDeviceData)it.next();
				System.out.println(frame.name + " " + frame.address + " " + frame.portNumber
					+ " userState=" + frame.userState + " status=" + frame.status);
			}
			return;
		}
		IPDeviceData frame = new IPDeviceData();
		frame.name = args[2];
		if (args.length == 5)
		{
			frame.address = args[3];
			frame.portNumber = Integer.parseInt(args[4]);
		}
		manager.setParameter(args[1], null, frame);
	}
}
