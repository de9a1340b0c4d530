/*
 * Tracks which named events a listener wants as on/off flags in a synchronized table.
 */
package com.briberia.common.util;

import java.util.Hashtable;
import java.util.Map;

public class ListenerAdapter implements Listener_I {
	private Map<String, Boolean> m_Events = new Hashtable<String, Boolean>();

	public boolean isListening(String event) {
		Boolean aBoolean = m_Events.get(event);
		if(aBoolean!=null) return aBoolean.booleanValue();
		// Events with no flag are heard only while no event is switched on. After listenOn("a"),
		// isListening("b") is false; after only listenOff calls, it is true.
		return !m_Events.containsValue(Boolean.TRUE);  // Nothing turned on means listen to all
	}

	public void listenOn(String event) {
		m_Events.put(event,Boolean.TRUE);
	}

	public void listenOff(String event) {
		m_Events.put(event,Boolean.FALSE);
	}

	public void listenOn(String[] events) {
		for(int i=0;i<events.length;i++)
			listenOn(events[i]);
	}

	public void listenOff(String[] events) {
		for(int i=0;i<events.length;i++)
			listenOff(events[i]);
	}
}
