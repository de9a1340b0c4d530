package com.briberia.icontrol.security;

import java.security.Principal;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Holds the privileges of the user this process runs for. The instance in
 * use is set once at start-up.
 */
public abstract class PrivilegeManager
{
	/** JAAS login configuration entry used by the product */
	public static final String LOGIN_CONTEXT = "iControl";

	/**
	 * Null until setInstance is called. The last instance set wins.
	 */
	private static PrivilegeManager instance;

	/** subject of the logged-in user, null before login */
	protected Subject subject;

	/** false when the process runs with security disabled */
	protected boolean securityEnabled = true;

	/**
	 * Apply the given security properties (e.g. java.security.auth.login.config)
	 * as system properties. Null applies none.
	 * 
	 * @param props Properties
	 */
	public static void initProperties(Properties props)
	{
		if (props != null)
		{
			// Replaces system properties with the same keys. Must run before the first JAAS login
			// reads its configuration.
			System.getProperties().putAll(props);
		}
	}

	public static void setInstance(PrivilegeManager manager)
	{
		instance = manager;
	}

	public static PrivilegeManager getInstance()
	{
		return instance;
	}

	/**
	 * Return the name of the logged-in user, null when nobody logged in.
	 * 
	 * @return String
	 */
	public String getUID()
	{
		if (subject == null || subject.getPrincipals().isEmpty())
		{
			return null;
		}
		// With several principals, the first one the Set's iterator yields is used. A Set gives no
		// fixed order.
		return ((Principal)subject.getPrincipals().iterator().next()).getName();
	}

	public void enableSecurity(boolean enable)
	{
		securityEnabled = enable;
	}
}
