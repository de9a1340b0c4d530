/*
 * Dispatches named events to registered listeners by reflection. The public methods of a listener
 * class are indexed by name once. notify passes the listener list a callback that, for each
 * listener reporting it listens to the event, calls the method with that name using args. A
 * failing call is logged rather than thrown.
 */
package com.briberia.common.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Notifier {
	private static final Logger log = Logger.getLogger(Notifier.class);

	private EventListenerList listeners = new EventListenerList();
	private Map<String, Method> methods = null;
	
	public Notifier(Class<? extends Listener_I> listenerClass) {
		initMethods(listenerClass);
	}

	public Notifier(String className) {
		try {
			// If the class cannot be loaded, the error is logged and methods stays null, so notify
			// only logs and returns.
			Class<? extends Listener_I> listenerClass = (Class<? extends Listener_I>) Class.forName(className);
			initMethods(listenerClass);
		} catch (Exception e) {
			log.error("<init> - Could not install listener methods for " + className, e);
		}
	}

	public synchronized void notify(final String event, final Object[] args) {

		if (methods == null) {
			log.debug("notify - No event methods installed");
			return;
		}

		listeners.fireEvent(Listener_I.class, new EventListenerList.Callback<Listener_I>() {

			public void invoke(Listener_I listener) {
				if (listener != null && listener.isListening(event)) {
					// An event with no method of that name gives null here; the resulting
					// exception is caught and logged below.
					Method aMethod = methods.get(event);
					try {
						aMethod.invoke(listener, args);
					} catch (Exception e) {
						log.error("notify.<EventListenerList.Callback>.invoke" +
								" - Exception trying to invoke " + event, e);
					}
				}
			}
		});
	}

	public synchronized void addListener(Listener_I aListener) {
		listeners.add(Listener_I.class, aListener);
	}

	public synchronized void removeListener(Listener_I aListener) {
		listeners.remove(Listener_I.class, aListener);
	}
	
	private void initMethods(Class<? extends Listener_I> aClass) {
		methods = new HashMap<String, Method>();
		try {
			Method[] classMethods = aClass.getMethods();
			for(int i=0;i<classMethods.length;i++){
				log.debug("initMethods - Install " + classMethods[i].getName());
				// Overloaded methods share a name, so a later one replaces an earlier one here.
				methods.put(classMethods[i].getName(), classMethods[i]);
			}
		} catch (Exception e) {
			log.error("initMethods - Could not properly construct", e);
		}
	}
}
