package com.briberia.streaming.tools.media;

import java.util.Vector;

import javax.media.PackageManager;

import org.apache.log4j.Logger;

/**
 * Registers the product's media support with JMF.
 */
public class MTRegisterTask
{
	private static final Logger log = Logger.getLogger(MTRegisterTask.class);

	/** package prefix of the product's RTP protocol support */
	public static final String RTPClass = "com.briberia.streaming";

	/**
	 * Add the package prefix to JMF's protocol prefix list, once.
	 * 
	 * @param prefix package prefix
	 */
	public static void doRegister(String prefix)
	{
		Vector prefixes = PackageManager.getProtocolPrefixList();
		// The contains check makes repeated calls harmless. The prefix goes last, after the
		// prefixes already listed.
		if (!prefixes.contains(prefix))
		{
			prefixes.addElement(prefix);
			// The list is set but not committed, so the change lasts for this JVM only.
			PackageManager.setProtocolPrefixList(prefixes);
			log.info("doRegister - protocol prefix " + prefix);
		}
	}
}
