package com.briberia.common.util;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * One thread that sleeps until the earliest expiry, passes each due method to the default
 * ThreadPool, then reschedules periodic ones and drops one-shot ones. It starts itself in the
 * constructor.
 */
public class Timer extends Thread
{
	private static final Logger log = Logger.getLogger(Timer.class);
	public static Timer g_Timer = new Timer("Global Timer");

	private volatile boolean m_Running = true; // set to false when thread should quit.
	/**
	 * Earliest known due time. Long.MAX_VALUE means nothing is scheduled.
	 */
	private volatile long m_Expiry = Long.MAX_VALUE;
	private HashMap m_MethodObjects = new HashMap();

	/**
	 * Creates and starts the timer thread.
	 * @param aName Base timer thread name.
	 */
	public Timer( String aName )
	{
		super( aName );
    	if ( log.isDebugEnabled() ) { log.debug( "<init> - timer: " + aName ); }
		this.start();
	}

	/**
	 * Returns null for a null method, and add then does nothing. With timeout 500 added at time
	 * 10000, the first run is at 10500; if periodic, each later run is 500 ms after the scan that
	 * fired it.
	 */
	private MethodObject createMethod( Method aMethod, Object aTarget, Object[] args, long timeout, boolean periodic, String name )
	{
		if ( aMethod != null )
		{
        	if ( log.isDebugEnabled() )
        		log.debug( "add - " + aMethod.getName() + " timeout=" + timeout + " isPeriodic=" + periodic );

			MethodObject mo = new MethodObject();
	
			mo.m_Method = aMethod;
			mo.m_Target = aTarget;
			mo.m_Args = args;
			// initialize the trigger.
			mo.m_Trigger.m_Period = periodic ? timeout : 0; 
			mo.m_Trigger.m_Expiry = System.currentTimeMillis() + timeout; 
			mo.m_ThreadName = name;
			
			return (mo);
		}
		
	  return (null);
	}
	/**
	 * Entries match by target identity, method and args, so adding the same triple again replaces
	 * the earlier schedule.
	 */
	public void add( Method aMethod, Object aTarget, Object[] args, long timeout, boolean periodic, String name )
	{
		MethodObject method = createMethod( aMethod, aTarget, args, timeout, periodic, name );
		if ( method != null ) 
		{
			synchronized ( m_MethodObjects )
			{
				m_MethodObjects.put( method, method );
			}
			
			// Pulls the wake time forward and wakes run() so a new early method is not held until
			// the previous wake time.
			synchronized ( this )
			{
				// if the new method is due before the timer's timeout, use its time
				if ( m_Expiry > method.m_Trigger.m_Expiry )
					m_Expiry = method.m_Trigger.m_Expiry;
				notify(); // notify the timer thread.
			}
	
		}		
	}	
	/**
	 * add registers a method with a timer to execute periodically.
	 * @param aMethod: The method to run.
	 * @param aTarget: The object that contains the method.
	 * @param args: The arguments to pass thru to the method (must be be same as the signature for aMethod).
	 * @param timeout: How often to run the method, in ms.
	 * @param periodic: If false, execute once then remove method from list of runnable methods.
	 */
	public void add( Method aMethod, Object aTarget, Object[] args, long timeout, boolean periodic )
	{
		MethodObject method = createMethod( aMethod, aTarget, args, timeout, periodic, "Miranda Task invoker" );
		if ( method != null ) 
		{
			synchronized ( m_MethodObjects )
			{
				m_MethodObjects.put( method, method );
			}
			
			synchronized ( this )
			{
				// if the new method is due before the timer's timeout, use its time
				if ( m_Expiry > method.m_Trigger.m_Expiry )
					m_Expiry = method.m_Trigger.m_Expiry;
				notify(); // notify the timer thread.
			}
	
		}
	}

	/**
	 * Remove the specified method.
	 * @param aMethod The Method object that called Timer add
	 * @param aTarget The object the method is executed on
	 */
	public void remove( Method aMethod, Object aTarget )
	{
		// With no args given, matching ignores the stored args, so this removes one registration
		// of the method on the target whatever its args.
		if ( aMethod != null )
		{
        	if ( log.isDebugEnabled() ) { log.debug( "remove - " + aMethod.getName() ); }
			MethodObject mo = new MethodObject();
			mo.m_Method = aMethod;
			mo.m_Target = aTarget;

			synchronized ( m_MethodObjects )
			{
				m_MethodObjects.remove( mo );
			}
		}
	}

	/**
	 * Remove the specified method and arguments
	 * @param aMethod The Method object that called Timer add
	 * @param aTarget The object the method is executed on
	 * @param args The arguments the method was registered with
	 */
	public void remove( Method aMethod, Object aTarget, Object[] args )
	{
		// Removes a registration whose args are equal element by element, with nulls matching
		// nulls.
		if ( aMethod != null )
		{
        	if ( log.isDebugEnabled() ) { log.debug( "remove - " + aMethod.getName() ); }
			MethodObject mo = new MethodObject();
			mo.m_Method = aMethod;
			mo.m_Target = aTarget;
			mo.m_Args = args;

			synchronized ( m_MethodObjects )
			{
				m_MethodObjects.remove( mo );
			}
		}
	}

	
	public void stopTimer()
	{
        log.debug( "stopTimer" );
		// The loop ends after its current pass; nothing further is handed to the pool.
		m_Running = false;
		synchronized( this )
		{
			notify(); // notify the timer thread.
		}
	}
	
	public void run()
	{
		while ( m_Running )
		{
			synchronized ( this )
			{
				// if there are no methods we just wait.
				long timeout = ( m_Expiry - System.currentTimeMillis() );
				try
				{
	            	if ( m_Expiry == Long.MAX_VALUE && log.isDebugEnabled() )
	                	log.debug( "run - Timeout is excessive=" + m_Expiry );

					// A timeout of zero or less means something is already due, so the wait is
					// skipped.
					if ( timeout > 0 )
						wait( timeout ); // sleep till it's time to execute next method.
				}
				catch ( Exception e ) { /* swallowed intentionally */ }
				// Reset so the scan below recomputes the earliest expiry from what remains.
				m_Expiry = Long.MAX_VALUE;
			}
			long curTime = System.currentTimeMillis();
			synchronized (  m_MethodObjects )
			{
				Collection c = m_MethodObjects.values();
                Iterator methods = c.iterator();
    			while ( methods.hasNext() )
				{
                    MethodObject mo = ( MethodObject )methods.next();
					if ( mo == null )
						continue;

					if ( mo.m_Trigger.m_Expiry <= curTime )
					{
						// Runs on a pool thread, so a slow method does not delay the timer. The
						// next expiry counts from curTime, not from the planned time, so periodic
						// runs drift.
						ThreadPool.start(mo, "Timer:"+mo.m_ThreadName);
						
						if (mo.m_Trigger.getNextTrigger(curTime) < 0)
						{
							// Non-periodic events should only fire once.
							methods.remove();
                        	if ( log.isDebugEnabled() )
                            	log.debug( "run - Removing " + mo.m_Method.getName() );
							continue;
						}
					}
					// Not-yet-due entries also count toward the next wake time.
					if ( m_Expiry > mo.m_Trigger.m_Expiry )
						m_Expiry = mo.m_Trigger.m_Expiry;
				}
			}
		}
	}

	static class MethodObject implements Runnable
	{
		public Object m_Target;
		public Method m_Method;
		public Object[] m_Args;
		public Trigger m_Trigger = new Trigger();
		public String m_ThreadName = "Miranda Timer";
		
		/**
		 * Args are left out of the hash, so entries that differ only in args share a bucket and
		 * are told apart by equals.
		 */
		public int hashCode()
		{
			return ((m_Target == null ? 0 : m_Target.hashCode()) + m_Method.hashCode());
		}
		
		public boolean equals( Object obj )
		{
			MethodObject mo = (MethodObject)obj;
			boolean ret = ( mo.m_Target == m_Target && mo.m_Method.equals( m_Method ) );
			boolean lRet = true;

			// Args are compared only when this object has args, and then both arrays must have the
			// same length.
			if ( m_Args != null )
			{
				Object[] args = mo.m_Args;
				if ( args != null && args.length == m_Args.length )
				{
					for ( int i = 0; i < m_Args.length; i++ )
					{
						if  ( args[i] == null ? m_Args[i] != null : !args[i].equals( m_Args[ i ] ) )
						{
							lRet = false;
							break;
						}
					}
				}
				else
					lRet = false;
			}
			return ( ret && lRet );
		}
		public void run()
		{
			try
			{
				m_Method.invoke( m_Target, m_Args );
			}
			catch ( Exception e )
			{
				log.error( "MethodObject.run - Exception while invoking method.", e );
			}
		}
		
	}
	
	public static class Trigger implements Comparable
	{
		public long m_Period = 0;
		public long m_Expiry;
		
		/**
		 * Sets m_Expiry to curTime + m_Period for periodic triggers, or to -1, which marks a
		 * one-shot trigger as done.
		 */
		public long getNextTrigger( long curTime )
		{
			if (m_Period > 0)
				m_Expiry = curTime+m_Period;  // The next time trigger should fire.
			else
				m_Expiry = -1;
			return m_Expiry;
		}
		
		public long getNextTrigger()
		{
			return getNextTrigger(System.currentTimeMillis());
		}
		
		
		/**
		 * Calls getNextTrigger on both triggers, so comparing also moves both m_Expiry values.
		 */
		public int compareTo(Object o)
		{
			assert o instanceof Trigger;

			// get the time now, use it as a consistent 'now'
			long now = System.currentTimeMillis();

			// now get the trigger time, else use -1
			long specifiedTime = ((Trigger)o).getNextTrigger(now);
			long thisTime = getNextTrigger(now);

			if ( thisTime < specifiedTime )
				return -1;
			else if ( thisTime > specifiedTime )
				return 1;
			return 0;
			
		}
		public String toString()
		{
			return "period=" + m_Period + " expiry=" + m_Expiry;
		}
	}

}
