/*
 * Registers named fake serial ports with the javax.comm port registry and builds an in-memory port
 * object when one of them is opened. init creates the shared instance and calls initialize, which
 * adds the names with this driver as their owner. The registry then asks getCommPort for the port,
 * which picks a device-specific fake by the name's prefix.
 */
package com.briberia.common.comm;

import java.util.Enumeration;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

import org.apache.log4j.Logger;

public class FakeCommDriver implements CommDriver 
{
	private static final Logger log = Logger.getLogger(FakeCommDriver.class);
	
	public static FakeCommDriver instance;
	
	/**
	 * Names are matched by prefix in the order below, so "Alteia-2" yields the Alteia port; an
	 * unknown name, or a port constructor that throws, gives null.
	 */
	public CommPort getCommPort(String portName, int portType)
	{
		log.debug("getCommPort - "+portName);
		try
		{
			if (portName.startsWith("IRD3384")) 
			{
				log.info("getCommPort - Create new port: "+portName);
				return new com.briberia.icontrol.ird.protocol.sencore.IRD3384.FakeCommPort();
			} 
			else if (portName.startsWith("CP7585")) 
			{
				log.info("getCommPort - Create new port: "+portName);
				return new com.briberia.icontrol.ird.protocol.terayon.CP7585.FakeCommPort();
			} 
			else if (portName.startsWith("Alteia"))
			{
				log.info("getCommPort - Create new port: "+portName);
				return new com.briberia.icontrol.tandberg.alteia.comm.FakeCommPort();
			} 
			else 
				return null;
		}
		catch(Exception e)
		{
			log.error("getCommPort", e);
		}
		return null;
	}

	public void addSerialPort(String portName)
	{
		log.debug("addSerialPort - "+portName);
		// Any name added here is routed back to this driver's getCommPort when opened.
		CommPortIdentifier.addPortName(portName, CommPortIdentifier.PORT_SERIAL, this);
	}
			
	public void initialize() 
	{
		CommPortIdentifier.addPortName("IRD3384", CommPortIdentifier.PORT_SERIAL, this);
		CommPortIdentifier.addPortName("Alteia", CommPortIdentifier.PORT_SERIAL, this);
	}

	public static void	init()
	{
		
		try
		{
			log.info( "init - Serial ports");
			// Must run before any of these names can be looked up; the loop below only logs what
			// the registry now holds.
			instance = new FakeCommDriver();
			instance.initialize();
	
			// check list
			Enumeration enumeration = CommPortIdentifier.getPortIdentifiers();
			while (enumeration.hasMoreElements() == true)
			{
				CommPortIdentifier cpi = (CommPortIdentifier)enumeration.nextElement();
				log.debug("init - CommPortIdentifier="+cpi.getName());
			}
		}
		catch(Exception e)
		{
			log.error("init - No COM ports found!");	
		}
	}
}
