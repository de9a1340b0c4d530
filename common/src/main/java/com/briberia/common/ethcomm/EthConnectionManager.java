/*
 * Keeps a list of TCP devices called frames, and gives each one its own state-machine thread that
 * connects, relays bytes between the socket and a protocol handler loaded by reflection, and
 * reconnects after errors. Bytes read from the socket go into one MTQueue for the handler, and
 * byte arrays that the handler puts in a second queue are written back to the socket. A
 * Jini-registered ManagerService takes add, remove, online and standby commands through
 * setParameter and publishes the shared device list under the frameNames key. The list is loaded
 * from an XML file when the manager starts and rewritten after each command. main logs in through
 * the privilege manager and builds the manager from four arguments.
 */
package com.briberia.common.ethcomm;

import com.briberia.common.util.XmlUtil;
import com.briberia.icontrol.security.PrivilegeManager;
import com.briberia.icontrol.service.LogicalPath;
import com.briberia.icontrol.service.MTGenProxy;
import com.briberia.icontrol.service.MTGenericService;
import com.briberia.icontrol.service.MTParameter;
import com.briberia.icontrol.service.MTUpdateInterface;
import com.briberia.icontrol.service.MirandaLongID;
import com.briberia.icontrol.service.MirandaShortID;
import com.briberia.icontrol.service.device.IPDeviceData;
import com.briberia.icontrol.tools.Log4JHelper;
import com.briberia.icontrol.tools.MTQueue;
import com.briberia.icontrol.tools.ServerPrivilegeManager;
import com.briberia.streaming.tools.media.MTRegisterTask;
import com.sun.jini.lookup.entry.BasicServiceType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.DocumentBuilderFactory;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ethernet connection manager. Manages the frames connected over Ethernet
 * and relays their data to and from a protocol handler.
 */
public class EthConnectionManager
{
	
	/**
	 * Callback handed to the protocol handler in init; passing true makes the state machine treat
	 * the connection as broken on its next pass in status 1.
	 */
	public interface EthLayerControl
	{		
		public void communicationTimeout(boolean b);
	}
	
	/**
	 * Implemented by the class named in protocolClassName, which must have a no-argument
	 * constructor because it is created by reflection. In init, the first queue carries bytes read
	 * from the socket and the second is polled for byte arrays to send.
	 */
	public interface EthConnectionProtocol
	{
		public void init(String token, MTQueue sendOutputMessageQueue, MTQueue receviedMessageQueue, EthLayerControl controller);
		public void cleanUp();
	}		
	
	/**
	 * One per device: owns the socket, output stream, queue pair, reception thread and protocol
	 * instance for the current connection. run drives deviceData.status (0 idle, 3 or 4
	 * connecting, 1 connected, 2 error) from deviceData.userState (1 online, 0 standby), which the
	 * command methods set.
	 */
	class FrameData implements Runnable, EthLayerControl
	{
		Socket						socket;

		OutputStream				outStream;
		
		/**
		 * Volatile because command threads set it while the state-machine thread reads it in its
		 * loop condition.
		 */
		volatile boolean			stateMachineRunning;

		MTQueue				frameToProtocol;
		
		MTQueue				protocolToFrame;
		
		ReceptionDataThread			receptionThread;

		IPDeviceData		deviceData;
		
		/**
		 * Set from the protocol's thread through communicationTimeout and cleared by doConnect so
		 * that a flag left from an earlier connection does not drop a new one.
		 */
		boolean						timeout = false;
		
		EthConnectionProtocol			protocol; 
		
		FrameData()
		{
		}
		
		FrameData(IPDeviceData dd)
		{
			this();
			this.deviceData = dd;
		}
		
		/**
		 * Writes one self-closing Frame element; a null name or address is appended as the text
		 * null, and the state becomes standby or online through convertToString.
		 */
		void toXML(StringBuffer sb)
		{
			sb.append('<');
			sb.append(XML_FRAME_TAG);			
			sb.append(" name=\"");
			sb.append(deviceData.name == null ? null : XmlUtil.encodeXMLAttribute(deviceData.name));
			sb.append("\" address=\"");
			sb.append(deviceData.address == null ? null : XmlUtil.encodeXMLAttribute(deviceData.address));
			sb.append("\" port=\"");
			sb.append(deviceData.portNumber);
			sb.append("\" state=\"");
			sb.append(convertToString(deviceData.userState));
			sb.append("\"/>");
		}

		
		/**
		 * Creates fresh queues for every connection before loading the handler. If the loaded
		 * class does not implement EthConnectionProtocol, or loading fails, protocol stays null
		 * but the queues still exist, so doCheckNewMessage can still poll them.
		 */
		private void initProtocol()
		{
			frameToProtocol = new MTQueue();
			protocolToFrame = new MTQueue();
			
			try
			{
				String token = buildToken();

				Class protocolClass = getClass().getClassLoader().loadClass(protocolClassName);

				Object protocolInstance = protocolClass.newInstance();

				if (protocolInstance instanceof EthConnectionProtocol)
				{					
					protocol = (EthConnectionProtocol)protocolInstance; 

					// Let the protocol handler know it can start processing data
					protocol.init(token, frameToProtocol, protocolToFrame, this);
				}
			}
			catch (Exception ex)
			{
				log.error("FrameData.initProtocol", ex);
			}
		}

		
		/**
		 * Does nothing when no handler was created; otherwise it shuts the handler down before
		 * closing and dropping both queues.
		 */
		private void cleanUpProtocol()
		{
			if (protocol != null)
			{
				protocol.cleanUp();				
				protocol = null;
				
				frameToProtocol.close();
				protocolToFrame.close();
				frameToProtocol = null;
				protocolToFrame = null;				
			}
		}


		private String buildToken() throws Exception
		{
			return InetAddress.getLocalHost().getHostName() + '_' + deviceData.address;
		}
		
		void initFrameData()
		{
			// Since an online frame returns to an online state after start-up,
			// we launch our frame processing machine
			if (deviceData.userState == 1) // If on-line
			{
				startStateMachine();
			}
		}

		private void startStateMachine()
		{
			// The flag is set before the thread starts, so the new thread's loop condition already
			// holds; a second call while running starts nothing.
			if (!stateMachineRunning)
			{
				stateMachineRunning = true;

				new Thread(this, "Eth Frame Data State Machine").start();
			}
		}

		
		private void stopStateMachine()
		{
			// Only ends the loop after its current pass; it closes nothing by itself.
			stateMachineRunning = false;
		}

		
		private void checkStatus(int nStatus)
		{
			// The whole device list is republished only when the status really changes, so
			// repeated passes in the same state send nothing.
			if (deviceData.status != nStatus)
			{
				deviceData.status = nStatus;
				
				managerService.sendMessage(JINIMESSAGE_FRAMENAMES, frameDevices);
			}
		}



		public void communicationTimeout(boolean b)
		{
			timeout = b;
		}
				
		/**
		 * This method is the main processing method of the class. It does all the
		 * connection, reconnection, disconnection and data emission operations.
		 */
		public void run()
		{
			int nStatus;
						
			while (stateMachineRunning)
			{
				// Each pass handles one state and then loops, so a status changed by checkStatus
				// is acted on in the next iteration.
				switch (deviceData.status)
				{
					case 0:
						
						// Idle: go to the connecting state once the user wants to be online
						if (deviceData.userState == 1)
						{
							checkStatus(3);
						}
						else
						{
							synchronized (this)
							{
								try
								{
									// With userState at standby, this gives a poll of userState
									// about once a second.
									this.wait(1000);
								}
								catch (Exception ex)
								{
									log.error("FrameData.run", ex);
								}
							}
						}
						break;
						
					case 3:
					case 4:
	
						if (deviceData.userState == 1)
						{
							// doConnect returns 1 or 2, and a 2 sends the next pass to the
							// reconnect wait.
							nStatus = doConnect();
							checkStatus(nStatus);
							if (deviceData.status == 1)
							{
								// Start building a listener protocol for receiving data
								// It doesn't matter if we fail on getting the streams in this point
								// since the state machine will change to an error state
								// for which a retry will be implemented.
								initProtocol();								
																
								try
								{
									// A failure here sets status 2, so the steps below are skipped
									// and the error state retries later.
									outStream = socket.getOutputStream();
								}
								catch (Exception ex)
								{
									log.error("FrameData.run - " + deviceData.address, ex);
									checkStatus(2);
								}
								
								if ( deviceData.status == 1 )
								{
									try
									{
										// The constructor fetches the socket input stream, which
										// can also fail and move the frame to status 2.
										receptionThread = new ReceptionDataThread(this);
									}
									catch (Exception ex)
									{
										log.error("FrameData.run - " + deviceData.address, ex);
										checkStatus(2);
									}
								}
									
									// The reader starts only when both streams were obtained.
									if ( deviceData.status == 1 )
									{
										receptionThread.start();
									}
							}
						}
						else
						{
							checkStatus(doDisconnect());
						}
						break;
	
					case 1:
						
						// The timeout is checked before userState, so a handler-reported timeout
						// tears the connection down even while the user wants it online.
						if (timeout)
						{
							notifyStreamError();
						}
						else if (deviceData.userState == 1)
						{
							// Each pass blocks up to one second waiting for an outgoing message,
							// which also sets the pace of the connected loop.
							checkStatus(doCheckNewMessage());
							if (deviceData.status == 2)
							{
								notifyStreamError();
							}
						}
						else // If user doesn't want to be online
						{
							checkStatus(doDisconnect());
						}
						break;

					case 2:
						if (deviceData.userState == 1)
						{
							// doWaitReconnect always returns 3, so the connecting branch runs
							// again after the wait.
							checkStatus(doWaitReconnect());
						}
						else
						{
							checkStatus(doDisconnect());
						}
						break;

					default:
						break;

				}
			}
			
						
			// Reached only after stopStateMachine clears the flag.
			log.info("FrameData.run - STATE MACHINE EXIT " + deviceData.address);
		}

		
		/**
		 * Called from both the state-machine thread and the reception thread. The status is set to
		 * 2 first, so the state machine heads for reconnection; then the socket and handler are
		 * closed and the reader loop is ended.
		 */
		private void notifyStreamError()
		{
			checkStatus(2);
			forceStopConnection();
			receptionThread.cleanUp();						
		}
		
		
		/**
		 * Close the socket.
		 */
		private void forceStopConnection()
		{				
			// Closing a socket's output stream also closes the socket; the finally block clears
			// every reference and the handler even when a close fails, so the next doConnect
			// starts from scratch.
			try
			{					
				if (outStream != null)
				{						
					outStream.close();						
				}

				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (IOException ex)
					{
						log.error("FrameData.forceStopConnection - doDisconnect " + deviceData.name, ex);
					}
				}
			}
			catch (Exception ex)
			{
				log.error("FrameData.forceStopConnection", ex);
			}
			finally
			{
				outStream = null;
				socket = null;
				
				cleanUpProtocol();
			}
			
			log.info("FrameData.forceStopConnection - Disconnected");				
		}
		
		

		/**
		 * Tries to contact the frame and initialize the connection.
		 * @return 1 if the connection was successful,
		 *         2 on error
		 */
		private int doConnect()
		{
			try
			{
				// The Socket constructor resolves the address and connects in one step; the 10000
				// ms timeout set after it applies to reads from this socket.
				socket = new Socket(deviceData.address,deviceData.portNumber);
				socket.setSoTimeout(10000);
				timeout = false;
				
				return 1;
			}
			catch (Exception ex)
			{
				log.error("FrameData.doConnect", ex);
				return 2;
			}
		}

		
		/**
		 * Wait up to three wait periods before trying to reconnect
		 * @return 3 so that a new connection attempt is made
		 */
		private int doWaitReconnect()
		{
			// Waits at most 3 × 3000 = 9000 ms and leaves early once the user switches to standby.
			// In that case the returned 3 leads the connecting branch, which sees standby, to
			// disconnect.
			synchronized (this)
			{
				try
				{
					for (int i=0;(i<3);i++)
					{
						this.wait(WAIT_PERIOD);					
						if (deviceData.userState == 0)
						{
							break;
						}
					}
				}
				catch(Exception ex)
				{
					log.error("FrameData.doWaitReconnect " + deviceData.name, ex);
				}
			}
			
			// Regardless of the result, go back to the connecting state for a retry.
			return 3;
		}

		
		/**
		 * Closes the connection and stops the reception thread.
		 * 
		 * @return 0, the idle status
		 */
		private int doDisconnect()
		{
			// Also called by removeFrame on the command thread. Returning 0 puts the state machine
			// back in idle.
			forceStopConnection();
			
			if (receptionThread != null)
			{
				receptionThread.cleanUp();
			}
			
			return 0;
		}

		
		private int doCheckNewMessage()
		{
			try
			{
				//Check for a new message from upper layers
				
				Object message = protocolToFrame.get(1000);
				
				if (message != null && message instanceof byte[])
				{
					outStream.write((byte[])message);
					outStream.flush();
				}
				
				return 1;
			}
			catch (Exception ex)
			{
				log.error("FrameData.doCheckNewMessage - " + deviceData.name, ex);
				// A failed write makes the caller report a stream error and reconnect.
				return 2;
			}
		}
	}

	/**
	 * One per connection: it polls the input stream with available() instead of blocking reads and
	 * forwards each chunk to frameToProtocol.
	 */
	class ReceptionDataThread extends Thread
	{
		private FrameData				fData;

		private InputStream			inputStream;
		
		private volatile boolean running;

		ReceptionDataThread(FrameData fData) throws Exception
		{
			this.fData = fData;

			// Throws when the socket is already closed, and the caller treats this as an error
			// state.
			inputStream = fData.socket.getInputStream();
		}

		public void run()
		{
			byte[] data;
			
			if (inputStream == null)
			{
				return;
			}

			running = true;

			// The loop ends when cleanUp clears running or the stream reference from another
			// thread.
			while ((running) && (inputStream != null))
			{
				try
				{
					data = readData();
					
					// Back-off when idle: retry after 100 ms, then sleep a further 1000 ms if
					// still empty, so an idle connection is polled roughly every 1.1 s.
					if (data == null)
					{
						try
						{
							Thread.sleep(100);
							
							data = readData();
							
							if (data == null)						
							{
								Thread.sleep(1000);
							}
						}
						catch (Exception ex)
						{
							log.error("ReceptionDataThread.run", ex);
						}
					}
					
					if (data != null)
					{							
						fData.frameToProtocol.send(data); // Send data to the interpreter
					}
				}
				catch (Exception ex)
				{
					// Any read failure, including one caused by cleanUp closing the stream, is
					// passed to the owning frame, which sets status 2 and calls cleanUp, ending
					// this loop.
					fData.notifyStreamError();
				}
			}
		}

		
		/**
		 * Reads whatever is pending, sleeps 20 ms when the stream runs dry to let more arrive, and
		 * grows the buffer while more than one byte is available. Example: 100 bytes available,
		 * all read; after the pause 50 more are available, so the buffer grows to 150 and the next
		 * pass reads them at offset 100. Returns null when nothing is pending.
		 */
		private byte[] readData() throws Exception
		{
			synchronized (inputStream)
			{
				if (inputStream.available() > 0)
				{
					byte[] result = new byte[inputStream.available()];
					
					for (int currentPos = 0;;)
					{
						// Try a first reading with the amount of bytes that are available now 
						int len = result.length - currentPos;
						int read = inputStream.read(result, currentPos, len);
						// On a short read the buffer shrinks to the bytes actually held: length
						// 100, position 0, 60 read gives 100 - 100 + 60 = 60.
						if ( read != len ) // readed expected amount ?
						{
							// No, so resize byte buffer.
							result = resizeArray(result, result.length - len + read);
						}
						currentPos += read;
	
						if (inputStream.available() <= 0)	// Give pending data a moment to arrive
						{
							try
							{
								Thread.sleep(20);
							}
							catch (InterruptedException ex)
							{
								log.warn("ReceptionDataThread.readData - " + result, ex);
								return result;
							}
						}
							
						// Once the buffer passes 10240 bytes it is returned as is, and anything
						// still pending is read on a later call.
						if ( result.length > 10240 )
						{
							log.error("ReceptionDataThread.readData - Too much data received, time to reset");
							
							return result;
						}
						   		
						if (inputStream.available() > 1) // Some more data to read  ?
						{
							result = resizeArray(result, result.length + inputStream.available()); // Read  && increase size
						}
						else
						{
							return result; // No more data to read
						}
					}
				}
				else
				{
					return null;
				}
			}
		}

		
		/**
		 * Called from other threads; clearing running and the stream ends the reader loop on its
		 * next check.
		 */
		void cleanUp()
		{
			fData = null;
			
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (Exception ex)
			{
				log.error("ReceptionDataThread.cleanUp", ex);
			}
			finally
			{								
				inputStream = null;
				running = false;
				fData = null;									
			}
		}
	}

	
	/**
	 * Jini-facing side of the manager. Commands arrive through setParameter on the caller's thread
	 * and act on the same frame lists that the state-machine threads use.
	 */
	class ManagerService extends MTGenericService
	{
		private static final long	serialVersionUID	= 1L;

		private String host;

		public ManagerService() throws RemoteException
		{
			super();
			// Must exist before registerToJini publishes the proxy, because getServiceDataObject
			// returns it.
			parameters = new HashMap();
			
			registerToJini();
		}

		public Object getServiceDataObject()
		{
			if (log.isDebugEnabled())
			{
				log.debug("getServiceDataObject - " + parameters);
			}
			
			return parameters;
		}

		public void addUpdateListener(MTUpdateInterface x)
		{
		}

		void registerToJini()
		{
			try
			{
				// With host srv1, commName X, commID 2 and port 5000, the token is
				// srv1_EthConnectionManager_X_2_5000, used as proxyToken and as both ID entries.
				host = System.getProperty("icontrol.server.hostname");
				if (host == null)
				{
					host = InetAddress.getLocalHost().getHostName();
				}			
				
				String t = host + "_EthConnectionManager_" + commName + '_' + commID + "_" + portNumber;

				String n = "EthConnectionManager_" + commName + '_' + commID + '_' + host;

				proxyToken = t;

				Entry atrib[] = { new Name(n),
						new BasicServiceType("tools.manager." + commName), new LogicalPath("Logical sorting!@#$Managers!@#$"),
						new MirandaLongID(t), new MirandaShortID(t),
						new ServiceInfo(commName,
									"Miranda Technologies Partnership",
									"Miranda Technologies Partnership",
									"1.00",
									commName,
						"0") };

				Object proxy = new MTGenProxy(this, new HashMap());

				joinJiniCommunity(atrib, proxy);
			}
			catch (Exception exc)
			{
				// A registration failure is only logged, and the manager goes on without being
				// registered.
				log.error("registerToJini",exc);
			}
		}

		
		private void sendMessage(String key, Object val)
		{
			// The value is stored wrapped in an MTParameter under the table lock, listeners are
			// told, and then the whole table is copied into the published parameters.
			synchronized (ServiceStateTable)
			{
				ServiceStateTable.put(key, new MTParameter(val,
					1, true, 1));
			}

			notifyProxyListeners();

			parameters.putAll(ServiceStateTable);
		}
		
		
		/**
		 * Matches by name: the frame is disconnected before its loop is told to stop, then the
		 * matching device entry is dropped. The list is published and saved even when no name
		 * matches.
		 */
		private void removeFrame(IPDeviceData val)
		{
			for (Iterator it = frameData.iterator(); it.hasNext();)
			{
				FrameData fData = (FrameData)it.next();
				if (!fData.deviceData.name.equals(val.name))
				{
					continue;
				}

				fData.doDisconnect();	// First, make sure it's closed.
				fData.stopStateMachine();	// Tell main loop to stop also
				fData = null;
				it.remove();	// Remove from the list
				break;
			}
			
			for (Iterator it = frameDevices.iterator(); it.hasNext();)
			{
				IPDeviceData fData = (IPDeviceData)it.next();
				if (fData.name.equals(val.name))
				{
					it.remove();
					break;
				}
			}
			
			sendMessage(JINIMESSAGE_FRAMENAMES, frameDevices);
			
			saveData();
		}
 
		
		private void standbyFrame(IPDeviceData val)
		{
			// Only sets the user state; the running state machine sees it on its next pass,
			// disconnects, and stays in the idle loop.
			FrameData fData = findFrameData(val);
			fData.deviceData.userState = 0;

			sendMessage(JINIMESSAGE_FRAMENAMES, frameDevices);

			saveData();
		}
		
		
		private void onlineFrame(IPDeviceData val)
		{
			FrameData fData = findFrameData(val);
			if (log.isDebugEnabled())
			{
				log.debug("onlineFrame - EXECUTE COMMAND : ONLINE " + val.address);
			}
			fData.deviceData.userState = 1;
			// If the thread is already running this starts nothing, and the idle loop picks up the
			// new user state.
			fData.startStateMachine();

			sendMessage(JINIMESSAGE_FRAMENAMES, frameDevices);

			saveData();
		}

		
		/**
		 * Returns the first frame whose name matches, or null.
		 */
		private FrameData findFrameData(IPDeviceData val)
		{
			for (Iterator it = frameData.iterator(); it.hasNext();)
			{
				FrameData fData = (FrameData)it.next();
				if (fData.deviceData.name.equals(val.name))
				{
					return fData;
				}
			}
			
			return null;
		}
		

		public void setParameter(Object key, String type, Object val)
		{
			// Keys other than the four commands are ignored.
			if (JINI_COMMAND_ADD_FRAME.equals(key))
			{
				IPDeviceData dd = (IPDeviceData)val;
				
				// A port of 0 means the manager's default port.
				if (dd.portNumber == 0)
				{
					dd.portNumber = portNumber;
				}
				
				FrameData fData = new FrameData(dd);
				frameData.add(fData);
				
				frameDevices.add(dd);
				
				sendMessage(JINIMESSAGE_FRAMENAMES, frameDevices);
				
				// The file is written before userState is set to 1 below, so it records the state
				// the caller sent.
				saveData();
				
				fData.deviceData.userState = 1;
				fData.startStateMachine();
			}
			else if (JINI_COMMAND_REMOVE_FRAME.equals(key))
			{
				removeFrame((IPDeviceData)val);
			}
			else if (JINI_COMMAND_STANDBY_FRAME.equals(key))
			{
				standbyFrame((IPDeviceData)val);
			}
			else if (JINI_COMMAND_ONLINE_FRAME.equals(key))
			{
				onlineFrame((IPDeviceData)val);
			}
		}
	}
	
	/**
	 * Element and root tag names shared by loadData and saveData.
	 */
	private static final String		XML_FRAME_TAG			= "Frame";

	private static final String		ROOT_XML_TAG			= "EthManager";

	/**
	 * Milliseconds per wait step in doWaitReconnect.
	 */
	private static final int		WAIT_PERIOD				= 3000;

	private static Logger log =	Logger.getLogger(EthConnectionManager.class);

	private ManagerService managerService;

	/**
	 * Holds FrameData objects; frameDevices holds their deviceData objects, which are the same
	 * instances, so status changes show up in the published list.
	 */
	private List					frameData				= new ArrayList();

	private List					frameDevices			= new ArrayList();

	private String						commID;

	private String						commName;

	private int							portNumber				= -1;

	/**
	 * May be replaced by the clazz attribute of the saved file.
	 */
	private String						protocolClassName;
	

	
	public EthConnectionManager(String commName, String commID, int portNumber, String protocolClassName)
	{
		this.commName = commName;
		this.commID = commID;
		this.portNumber = portNumber;
		this.protocolClassName = protocolClassName;
		
		try
		{
			// Registration comes first; if it fails, nothing is loaded or started.
			managerService = new ManagerService();
		}
		catch (Exception ex)
		{
			log.error("<init> - Unable to start EthConnectionManager " + commName, ex);
			return;
		}

		init();
	}

	/**
	 * Loads saved frames, publishes them, starts the online ones, and adds a shutdown hook that
	 * only logs.
	 */
	private void init()
	{
		// Read the internal saved list name of frameData
		loadData();

		managerService.sendMessage(JINIMESSAGE_FRAMENAMES, frameDevices);

		// start all the connections
		initFrameData();
		
		// Add shutdown hook
		try
		{		
			Runtime.getRuntime().addShutdownHook(
				new Thread ("EthConnectionManager shutdown hook")
				{
					public void run()
					{
						log.info("init.<Thread>.run - SHUTDOWN HOOK: " + new Date());
					}
				});
		}
		catch (Exception exc)
		{
			log.error("init - adding shutdown hook",exc);
		}
	}

	/**
	 * Start all the managed connections
	 */
	private void initFrameData()
	{
		for (Iterator iterator = frameData.iterator(); iterator.hasNext();)
		{
			FrameData fData = (FrameData)iterator.next();
			
			fData.initFrameData();
		}
	}

	
	/**
	 * Extract all the data related to the connections from disk
	 */
	private void loadData()
	{
		// The file sits in the working directory; commName X and commID 2 give X2.xml.
		String name = commName + commID + ".xml";
		File f = null;
		
		try
		{
			f = new File(name);
			
			if (f.exists())
			{
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));

				Document doc = DocumentBuilderFactory.newInstance()	.newDocumentBuilder().parse(bis);

				Element root = doc.getDocumentElement();
				
				// The saved class name is used only when it has more than one character.
				String pcn = root.getAttribute("clazz");
				if (pcn != null && pcn.length() > 1)
				{
					protocolClassName = pcn;
				}
				
				// Saved id and name replace the constructor values; under the DOM API an absent
				// attribute yields an empty string.
				commID = root.getAttribute("id");
				commName = root.getAttribute("name");

				NodeList list = doc.getElementsByTagName(XML_FRAME_TAG);
				
				int len = list.getLength();
				
				for (int i=0;(i<len);i++)
				{
					Element node = (Element)list.item(i);
					
					IPDeviceData dd = new IPDeviceData();
					
					dd.address = node.getAttribute("address");
					dd.name = node.getAttribute("name");
					
					// A port that does not parse stays -1.
					int port = -1;
					
					try
					{
						port = Integer.parseInt(node.getAttribute("port"));
					}
					catch (Exception ex)
					{
						log.error("loadData - Port number is not an integer");						
					}
					
					dd.portNumber = port;
					
					// Any value other than online gives standby.
					dd.userState = convertToState(node.getAttribute("state"));
					
					FrameData fData = new FrameData(dd);
					
					frameData.add(fData);
					
					frameDevices.add(dd);
				}
				
				bis.close();
			}
		}
		catch (Exception eX)
		{
			log.error("loadData",eX);
		}

		f = null;
	}

	/**
	 * Save the data related to the list of nodes
	 */
	private void saveData()
	{
		// Rebuilds the whole document from frameData and overwrites the file, encoded in the
		// platform default charset.
		String fileName = commName + commID + ".xml";
		BufferedOutputStream bos = null;
		
		try
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append('<');
			sb.append(ROOT_XML_TAG);
			sb.append(" name=\"");
			sb.append(XmlUtil.encodeXMLAttribute(commName));
			sb.append("\" id=\"");
			sb.append(commID);
			sb.append("\" clazz=\"");
			sb.append(protocolClassName);
			sb.append("\">");
			
			for (Iterator it = frameData.iterator(); it.hasNext();)
			{			
				FrameData cc = (FrameData)it.next();
				cc.toXML(sb);
			}

			sb.append("</");
			sb.append(ROOT_XML_TAG);
			sb.append('>');
			
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			bos.write(sb.toString().getBytes());
			bos.flush();
			bos.close();
			bos = null;
		}
		catch (Exception eX)
		{
			log.error("saveData",eX);
		}
		finally
		{
			bos = null;
		}
	}


	/**
	 * Starts up the service.
	 */
	public static void main(String[] args)
	{		
		// The four-argument check runs only inside the branch taken when icontrol.doNotLoadJmf is
		// not true. The arguments are commName, commID, port and protocol class name, in that
		// order.
		PrivilegeManager.initProperties(null);
		final ServerPrivilegeManager pm = new ServerPrivilegeManager();
		PrivilegeManager.setInstance(pm);

		Log4JHelper.configureEx();
		Log4JHelper.redirectStandardOutputs();
		
		if ( ! Boolean.getBoolean("icontrol.doNotLoadJmf") )
		{
			try
			{
				MTRegisterTask.doRegister ( MTRegisterTask.RTPClass );
			}
			catch (Exception exc)
			{
				log.error("main",exc);
			}
			
			if (args.length != 4)
			{
				log.error("main - Error starting EthConnectionManager");
				return;
			}
		}
		else
		{
			log.info("EthConnectionManager.java: MTRegisterTask **RTPClass NOT REGISTERED**");
		}
		
		final String commName = args[0];
		final String commID = args[1];
		final int portNumber = Integer.parseInt(args[2]);
		final String protocolClassName = args[3];

		// Construction runs inside this action, so it executes as the logged-in user.
		PrivilegedAction action = new PrivilegedAction()
		{
			public Object run()
			{
				PrivilegeManager pm = PrivilegeManager.getInstance();
				log.info("main.<PrivilegedAction>.run - Logged in as user " + pm.getUID());

				try
				{
					new EthConnectionManager(commName, commID, portNumber, protocolClassName);
				}
				catch (Exception exc)
				{
					log.error("main.<PrivilegedAction>.run",exc);
				}
					
				return null;
			}
		};

		try
		{
			pm.login(action, null);
		}
		catch (LoginException le)
		{
			// On login failure the server aborts if a login configuration entry exists; otherwise
			// security is disabled and the action runs directly.
			if (Configuration.getConfiguration().getAppConfigurationEntry(PrivilegeManager.LOGIN_CONTEXT) != null)
			{
				log.error("main - Could not login; the server does not start", le);
				return;
			}
			log.error("main - Could not login; will start the server anyway, but with security disabled", le);
			PrivilegeManager.getInstance().enableSecurity(false);
			action.run();
		}

	}
	
	
	private static final String JINI_COMMAND_ADD_FRAME		= "add";
	
	private static final String JINI_COMMAND_REMOVE_FRAME	= "remove";
	
	private static final String JINI_COMMAND_ONLINE_FRAME	= "online";
	
	private static final String JINI_COMMAND_STANDBY_FRAME	= "standby";

	private static final String	JINIMESSAGE_FRAMENAMES		= "frameNames";
	
	
	/**
	 * Maps online to 1 and anything else to 0; convertToString maps 0 back to standby and any
	 * other value to online, so the values 0 and 1 round-trip.
	 */
	private static final int convertToState(String stateName)
	{
		return ( "online".equals(stateName) ?
				1 :
				0 );
	}
	
	
	private static final String convertToString(int state)
	{
		return ( state == 0 ?
				"standby" :
				"online") ;
	}
	
	
	/**
	 * Array resize method
	 * @param array - byte[] array to resize
	 * @param newSize - new array length
	 * @return The resized byte array
	 */
	private static byte[] resizeArray(byte[] array, int newSize)
	{
		// Copies min(old, new) bytes, so shrinking truncates the array and growing pads it with
		// zeros.
		byte[] result = new byte[newSize];
		
		System.arraycopy(array, 0, result, 0, array.length < newSize ? array.length : newSize);

		return result;
	}

}
