/*
 * Stand-in for a protocol handler, the class that the EthConnectionManager's
 * caller names on its command line: it sends every block it receives from
 * the frame back to the frame.
 */
package com.briberia.stubs.ethcomm;

import org.apache.log4j.Logger;

import com.briberia.common.ethcomm.EthConnectionManager;
import com.briberia.icontrol.tools.MTQueue;

public class EchoProtocol implements EthConnectionManager.EthConnectionProtocol, Runnable
{
	private static final Logger log = Logger.getLogger(EchoProtocol.class);

	private MTQueue fromFrame;

	private MTQueue toFrame;

	private volatile boolean running;

	public void init(String token, MTQueue sendOutputMessageQueue, MTQueue receviedMessageQueue, EthConnectionManager.EthLayerControl controller)
	{
		fromFrame = sendOutputMessageQueue;
		toFrame = receviedMessageQueue;
		running = true;
		new Thread(this, "Echo protocol " + token).start();
	}

	public void run()
	{
		while (running)
		{
			try
			{
				Object block = fromFrame.get(1000);
				if (block != null)
				{
					toFrame.send(block);
				}
			}
			catch (InterruptedException ex)
			{
				log.warn("run - interrupted", ex);
				return;
			}
		}
	}

	public void cleanUp()
	{
		running = false;
	}
}
