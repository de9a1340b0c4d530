package com.briberia.icontrol.tools;

import java.util.LinkedList;

/**
 * Thread-safe message queue between a producer and a consumer thread.
 */
public class MTQueue
{
	private final LinkedList messages = new LinkedList();

	private boolean closed = false;

	public synchronized void send(Object message)
	{
		messages.addLast(message);
		notifyAll();
	}

	/**
	 * Return the next message, waiting up to the timeout for one.
	 * 
	 * @param timeoutMs longest wait in milliseconds
	 * @return the message, or null on timeout or once the queue is closed
	 */
	public synchronized Object get(long timeoutMs) throws InterruptedException
	{
		// Waits against a deadline, so early wake-ups don't stretch the total wait. A timeout of
		// zero or less returns at once.
		long end = System.currentTimeMillis() + timeoutMs;
		long left = timeoutMs;
		while (!closed && messages.isEmpty() && left > 0)
		{
			wait(left);
			left = end - System.currentTimeMillis();
		}
		// After close, every get returns null. Messages sent after close are queued but never
		// returned.
		return (closed || messages.isEmpty()) ? null : messages.removeFirst();
	}

	public synchronized void close()
	{
		closed = true;
		messages.clear();
		notifyAll();
	}
}
