package com.briberia.icontrol.tools;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

import com.briberia.icontrol.security.PrivilegeManager;

/**
 * Privilege manager of a server process: logs in through JAAS.
 */
public class ServerPrivilegeManager extends PrivilegeManager
{
	private static final Logger log = Logger.getLogger(ServerPrivilegeManager.class);

	/**
	 * Log in with the JAAS configuration entry LOGIN_CONTEXT, then run the
	 * action as the logged-in subject.
	 * 
	 * @param action what to run once logged in
	 * @param handler callback handler for the login modules, null for the default one
	 * @return the result of the action
	 * @throws LoginException when no login is configured or the login fails
	 */
	public Object login(PrivilegedAction action, CallbackHandler handler) throws LoginException
	{
		// LoginContext rejects a null handler with LoginException, so the one-argument form is
		// used to get the default handler.
		LoginContext context = (handler == null) ? new LoginContext(LOGIN_CONTEXT) : new LoginContext(LOGIN_CONTEXT, handler);
		context.login();
		// Set before doAs so getUID names the user during the action. A failed login throws first
		// and keeps the previous subject.
		subject = context.getSubject();
		log.info("login - logged in as " + getUID());
		return Subject.doAs(subject, action);
	}
}
