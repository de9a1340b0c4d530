/*
 * Checks that the notifier calls the event method only on listeners that accept the event: those
 * with no filter and those listening on that name, skipping listeners set to other names, those
 * turned off for it, and removed ones. A listener class name that can't be loaded makes the
 * notifier call nobody.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotifierTest {

	public interface Changes extends Listener_I {
		void changed(String what);
	}

	/**
	 * Records each argument passed to changed, in call order.
	 */
	public static class Recorder extends ListenerAdapter implements Changes {
		final List<String> seen = new ArrayList<String>();

		public void changed(String what) {
			seen.add(what);
		}
	}

	@Test
	public void callsOnlyListenersOfTheEvent() {
		Notifier notifier = new Notifier(Changes.class);
		Recorder all = new Recorder();
		Recorder on = new Recorder();
		on.listenOn("changed");
		Recorder other = new Recorder();
		other.listenOn("other");
		Recorder off = new Recorder();
		off.listenOff("changed");
		Recorder removed = new Recorder();
		notifier.addListener(all);
		notifier.addListener(on);
		notifier.addListener(other);
		notifier.addListener(off);
		notifier.addListener(removed);
		// Removal right after adding means this recorder must see nothing.
		notifier.removeListener(removed);

		// The event name is the method name of the listener interface, and the array holds its
		// arguments.
		notifier.notify("changed", new Object[] {"x"});

		assertEquals("[x]", all.seen.toString());
		assertEquals("[x]", on.seen.toString());
		assertEquals(0, other.seen.size());
		assertEquals(0, off.seen.size());
		assertEquals(0, removed.seen.size());
	}

	@Test
	public void unknownListenerClassNotifiesNobody() {
		// No class exists under this name, so even an unfiltered listener must receive nothing.
		Notifier notifier = new Notifier("no.such.Listener");
		Recorder all = new Recorder();
		notifier.addListener(all);
		notifier.notify("changed", new Object[] {"x"});
		assertEquals(0, all.seen.size());
	}

}
