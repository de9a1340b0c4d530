/*
 * Stand-in for the Java Communications API (javax.comm), which no registry
 * serves: only what the product's fake serial ports and their callers use.
 */
package javax.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the port names added by drivers; opening a port asks its driver.
 */
public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	private static final Map ports = new LinkedHashMap();

	private final String name;

	private final int portType;

	private final CommDriver driver;

	private CommPortIdentifier(String name, int portType, CommDriver driver)
	{
		this.name = name;
		this.portType = portType;
		this.driver = driver;
	}

	public static void addPortName(String portName, int portType, CommDriver driver)
	{
		synchronized (ports)
		{
			ports.put(portName, new CommPortIdentifier(portName, portType, driver));
		}
	}

	public static Enumeration getPortIdentifiers()
	{
		synchronized (ports)
		{
			return Collections.enumeration(new ArrayList(ports.values()));
		}
	}

	public String getName()
	{
		return name;
	}

	public CommPort open(String appName, int timeout)
	{
		return driver.getCommPort(name, portType);
	}
}
