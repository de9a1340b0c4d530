package com.briberia.common.util;

import java.util.EventListener;

/**
 * Type safe listener list which fires an event through a callback on each
 * listener of a type. Storage is a swing EventListenerList; listeners need
 * not implement EventListener.
 * 
 */
public class EventListenerList {

	/**
	 * Called once per listener when an event is fired.
	 */
	public interface Callback<T> {
		void invoke(T listener);
	}

	/** A listener with the type it was added for. */
	private static class Entry implements EventListener {
		private final Class<?> type;
		private final Object listener;

		Entry(final Class<?> type, final Object listener) {
			this.type = type;
			this.listener = listener;
		}

		/**
		 * Entries match only on the same type and the same listener instance. One object added
		 * under two types makes two separate entries, and remove drops only the one added with
		 * that type.
		 */
		public boolean equals(final Object o) {
			return (o instanceof Entry) && ((Entry) o).type == type && ((Entry) o).listener == listener;
		}

		public int hashCode() {
			// Hashes the listener alone. This stays consistent with equals, because equal entries
			// share the same listener.
			return System.identityHashCode(listener);
		}
	}

	/** listener storage */
	private final javax.swing.event.EventListenerList listeners = new javax.swing.event.EventListenerList();

	public <T> void add(final Class<T> type, final T listener) {
		listeners.add(Entry.class, new Entry(type, listener));
	}

	public <T> void remove(final Class<T> type, final T listener) {
		listeners.remove(Entry.class, new Entry(type, listener));
	}

	/**
	 * Invoke the callback on every listener added for the given type.
	 * 
	 * @param type Class
	 * @param callback Callback
	 */
	public <T> void fireEvent(final Class<T> type, final Callback<T> callback) {
		// getListeners returns a fresh array, so adds or removes made from a callback do not
		// change this firing.
		final Entry[] entries = listeners.getListeners(Entry.class);
		for (int i = 0; i < entries.length; i++) {
			// The class must match exactly. A listener added for a subtype or supertype of type is
			// not called.
			if (entries[i].type == type) {
				callback.invoke(type.cast(entries[i].listener));
			}
		}
	}

}
