package com.briberia.common.util;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Timer is a method scheduler it allows clients to schedule a method to be
 * called at a specific time or periodically per the given timeout value.
 * 
 * 
 */
public class Timer extends Thread {
	private static final Logger log = Logger.getLogger(Timer.class);

	/**
	 * Constructing the shared instance starts its thread as soon as the class loads.
	 */
	public static Timer g_Timer = new Timer("Global Timer");

	private volatile boolean m_Running = true;

	/**
	 * Earliest pending expiry. Long.MAX_VALUE means nothing is due, and run then waits until
	 * notified.
	 */
	private volatile long m_Expiry = Long.MAX_VALUE;

	private Set<MethodObject> m_MethodObjects = new HashSet();

	public static class Trigger implements Comparable<Trigger> {
		public long m_Period = 0;

		public long m_Expiry;

		/**
		 * Overwrites m_Expiry. A periodic trigger is rescheduled from curTime, not from its
		 * previous expiry, so lateness carries into later runs. A one-shot trigger gets -1, which
		 * marks it for removal.
		 */
		public long getNextTrigger(long curTime) {
			if (m_Period > 0) {
				m_Expiry = curTime + m_Period;
			} else {
				m_Expiry = -1;
			}
			return m_Expiry;
		}

		public long getNextTrigger() {
			return getNextTrigger(System.currentTimeMillis());
		}

		/**
		 * Comparing reschedules both triggers from now, because getNextTrigger assigns m_Expiry.
		 */
		public int compareTo(Trigger o) {
			long currentTime = System.currentTimeMillis();
			long nextOcSpecified = o.getNextTrigger(currentTime);
			long nextOcThis = this.getNextTrigger(currentTime);

			if (nextOcThis < nextOcSpecified) {
				return -1;
			} else if (nextOcThis > nextOcSpecified) {
				return 1;
			} else {
				return 0;
			}
		}

		public String toString() {
			return "period=" + m_Period + " expiry=" + m_Expiry;
		}
	}

	static class MethodObject implements Runnable {
		public Object m_Target;

		public Method m_Method;

		public Object[] m_Args;

		public Trigger m_Trigger = new Trigger();

		public String m_ThreadName = "Miranda Timer";

		/**
		 * Args are left out of the hash, so entries differing only in args share a bucket and
		 * equals tells them apart.
		 */
		public int hashCode() {
			return Objects.hashCode(m_Target) + m_Method.hashCode();
		}

		public boolean equals(Object obj) {
			MethodObject mo;
			Object[] arguments;
			boolean retValue = true;

			mo = (MethodObject) obj;
			// The target is matched by identity and the method by equals. When this object has no
			// args, any args match, which lets remove(Method, Object) drop every registration of
			// that method on that target.
			retValue = (mo.m_Target == m_Target) && mo.m_Method.equals(m_Method);
			if (m_Args == null) {
				return retValue;
			}
			arguments = mo.m_Args;
			if (arguments == null || arguments.length != m_Args.length) {
				return false;
			}

			for (int i = 0; i < m_Args.length; i++) {
				if (!Objects.equals(arguments[i], m_Args[i])) {
					retValue = false;
					break;
				}
			}
			return retValue;
		}

		public void run() {
			try {
				// Exceptions are logged and swallowed, so a failing periodic task stays scheduled.
				m_Method.invoke(m_Target, m_Args);
			} catch (Exception e) {
				log.error("MethodObject.run - Exception while invoking method.", e);
			}
		}
	}

	/**
	 * Constructs a Timer with a specific name
	 * 
	 * @param name -
	 *            name of this instance of Timer
	 */
	public Timer(String name) {
		super(name);

		if (log.isDebugEnabled())
			log.debug("<init> - timer: " + name);

		// The thread starts inside the constructor, so run may begin before the caller receives
		// the Timer.
		start();
	}

	private MethodObject createMethod(Method aMethod, Object aTarget, Object[] args, long timeout,
			boolean periodic, String name) {
		MethodObject mo;

		if (aMethod != null) {
			if (log.isDebugEnabled())
				log.debug("add - " + aMethod.getName() + " timeout=" + timeout + " isPeriodic="
						+ periodic);
			mo = new MethodObject();
			mo.m_Method = aMethod;
			mo.m_Target = aTarget;
			mo.m_Args = args;
			// Period 0 marks a one-shot. Both kinds first fire at now + timeout.
			mo.m_Trigger.m_Period = (periodic ? timeout : 0);
			mo.m_Trigger.m_Expiry = System.currentTimeMillis() + timeout;
			mo.m_ThreadName = name;
			return mo;
		}
		return null;
	}

	/**
	 * Registers a method for invocation at the given timeout. If the isPeriodic
	 * argument is true the method will be invoked periodically otherwise it
	 * will be invoked once at the given time interval.
	 * 
	 * @param aMethod
	 * @param aTarget
	 * @param args
	 * @param timeout
	 * @param periodic
	 */
	public void add(Method aMethod, Object aTarget, Object[] args, long timeout, boolean periodic,
			String name) {
		MethodObject method = createMethod(aMethod, aTarget, args, timeout, periodic, name);
		if (method != null) {

			// The set and this monitor are locked one after the other, never nested, matching the
			// order in run.
			synchronized (m_MethodObjects) {
				m_MethodObjects.add(method);
			}
			synchronized (this) {
				// Only ever pulls the wake time earlier. notify makes run recompute its wait.
				if (m_Expiry > method.m_Trigger.m_Expiry) {
					m_Expiry = method.m_Trigger.m_Expiry;
				}
				notify();
			}
		}
	}

	/**
	 * Registers a method for invocation at the given timeout. If the isPeriodic
	 * argument is true the method will be invoked periodically otherwise it
	 * will be invoked once at the given time interval.
	 * 
	 * @param aMethod
	 * @param aTarget
	 * @param args
	 * @param timeout
	 * @param periodic
	 */
	public void add(Method aMethod, Object aTarget, Object[] args, long timeout, boolean periodic) {
		MethodObject method;
		
		method = createMethod(aMethod, aTarget, args, timeout, periodic,
			"Miranda Task invoker");
		if (method != null) {

			synchronized (m_MethodObjects) {
				m_MethodObjects.add(method);
			}
			synchronized (this) {
				if (m_Expiry > method.m_Trigger.m_Expiry) {
					m_Expiry = method.m_Trigger.m_Expiry;
				}
				notify();
			}
		}
	}

	/**
	 * Removes the given method and target object from timer registration. If
	 * the method and target is not registered in timer nothing happens.
	 * 
	 * @param aMethod
	 * @param aTarget
	 */
	public void remove(Method aMethod, Object aTarget) {
		if (aMethod != null) {
			if (log.isDebugEnabled())
				log.debug("remove - " + aMethod.getName());

			MethodObject mo = new MethodObject();
			mo.m_Method = aMethod;
			mo.m_Target = aTarget;
			synchronized (m_MethodObjects) {
				m_MethodObjects.remove(mo);
			}
		}
	}

	/**
	 * Removes the given method and target object from timer registration. If
	 * the method and target is not registered in timer nothing happens.
	 * 
	 * @param aMethod
	 * @param aTarget
	 * @param args
	 */
	public void remove(Method aMethod, Object aTarget, Object[] args) {
		if (aMethod != null) {
			if (log.isDebugEnabled())
				log.debug("remove - " + aMethod.getName());

			MethodObject mo = new MethodObject();
			mo.m_Method = aMethod;
			mo.m_Target = aTarget;
			mo.m_Args = args;
			synchronized (m_MethodObjects) {
				m_MethodObjects.remove(mo);
			}
		}
	}

	/**
	 * This method will stop the timer. Once the timer is stopped then should be
	 * created using the Timer(String name) method call.
	 *  
	 */
	public void stopTimer() {
		log.debug("stopTimer");
		// The flag is set before notify so the woken loop sees it and exits.
		m_Running = false;
		synchronized (this) {
			notify();
		}
	}

	/**
	 * The implementation of method thread repeatedly runs until the stopTimer
	 * is called.
	 *  
	 */
	public void run() {
		long timeout;
		long curTime;

		while (m_Running) {
			synchronized (this) {
				// wait may return early on notify or spuriously. Jobs not yet due are filtered by
				// the expiry check against curTime.
				timeout = m_Expiry - System.currentTimeMillis();
				try {
					if (m_Expiry == Long.MAX_VALUE && log.isDebugEnabled())
						log.debug("run - Timeout is excessive=" + m_Expiry);

					// Overdue or zero timeouts skip the wait, since wait(0) would block
					// indefinitely.
					if (timeout > 0) {
						wait(timeout);
					}
				} catch (Exception e) { // InterruptedException
                    // no-op
				}
				// Reset so the scan below can record the new minimum from scratch.
				m_Expiry = Long.MAX_VALUE;
			}
			curTime = System.currentTimeMillis();
			synchronized (m_MethodObjects) {
				Iterator<MethodObject> methodIterator = m_MethodObjects.iterator();
				while (methodIterator.hasNext()) {
					MethodObject mo = methodIterator.next();
					if (mo == null)
						continue;
					if (mo.m_Trigger.m_Expiry <= curTime) {
						ThreadPool.start(mo, "Timer:" + mo.m_ThreadName);
						// One-shots are removed through the iterator, since removing from the set
						// directly during iteration would throw ConcurrentModificationException.
						if (mo.m_Trigger.getNextTrigger(curTime) < 0) {
							methodIterator.remove();
							if (log.isDebugEnabled())							
								log.debug("run - Removing " + mo.m_Method.getName());
							continue;
						}
					}
					// Remember the lowest timeout
					// Note we do not wish do worry if the time has changed
					// out from under us. We'll just be passed the lowest
					// trigger value.
					if (m_Expiry > mo.m_Trigger.m_Expiry) {
						m_Expiry = mo.m_Trigger.m_Expiry;
					}
				}
			}
		}
	}
}
