/*
 * Dispatches named events to registered listeners by reflection. The constructor records each
 * public method of the listener class by name. notify then invokes the method whose name equals
 * the event on every registered listener that reports it is listening. Registration and dispatch
 * share this object's lock.
 */
package com.briberia.common.util;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Notifier {

  private static final Logger g_Log = Logger.getLogger(Notifier.class);
  /**
   * Listeners are kept in registration order; the same listener added twice is called twice per
   * event.
   */
  private Vector m_Listeners = new Vector();
  private HashMap m_Methods = null;

  public Notifier(Class listenerClass) {
    initMethods(listenerClass);
  }

  public Notifier(String className) {
    try {
      // If the class cannot be loaded, the exception is logged and the method table stays null, so
      // notify later returns without calling anything.
      initMethods(Class.forName(className));
    }
    catch (Exception e) {
      g_Log.error("Notifier() Could not install listener methods for " + className, e);
    }
  }

  public synchronized void notify(String event, Object[] args) {
    if (m_Methods == null) {
      g_Log.debug("notify(): No event methods installed");
      return;
    }
    Enumeration listeners = m_Listeners.elements();
    // iteration ends when nextElement() runs out of listeners
    while (true) {
      try {
        Listener_I aListener = (Listener_I) listeners.nextElement();
        if (aListener != null && aListener.isListening(event)) {
          Method aMethod = (Method) m_Methods.get(event);
          try {
            // args must match the method's parameters. A failing call, or an event with no
            // matching method, is caught and logged, and dispatch moves on to the next listener.
            aMethod.invoke(aListener, args);
          }
          catch (Exception e) {
            g_Log.error("notify(): Exception trying to invoke " + event, e);
          }
        }
      }
      catch (NoSuchElementException e) {
        break;
      }
    }
  }

  public synchronized void addListener(Listener_I aListener) {
    m_Listeners.add(aListener);
  }

  public synchronized void removeListener(Listener_I aListener) {
    m_Listeners.remove(aListener);
  }

// private methods --------------------------------------------------------------

    private void initMethods(Class aClass)  {
      m_Methods = new HashMap();
      try {
        Method[] methods = aClass.getMethods();
        for(int i=0; i<methods.length; i++)  {
          g_Log.debug("Install "+methods[i].getName());
          // Keyed by name alone, so overloaded methods overwrite each other and only one Method
          // per name remains.
          m_Methods.put(methods[i].getName(), methods[i]);
        }
      }
      catch(Exception e)  {
        g_Log.error("Could not properly construct",e);
      }
    }

}
