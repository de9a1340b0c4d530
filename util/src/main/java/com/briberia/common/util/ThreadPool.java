/*
 * Runs Runnables on reusable threads, up to maxThreads per pool. getThread hands out an idle
 * thread, starts a new one, or queues the task once the limit is reached. When a thread finishes a
 * job it calls returnThread, which gives it the oldest queued task, parks it as idle, or lets it
 * end. The static start method shares one pool named "default".
 */
package com.briberia.common.util;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class ThreadPool {
	private static final Logger log = Logger.getLogger(ThreadPool.class);

	public static final int READY_POOL_SIZE = 16;
	public static final int DEFAULT_MAX_THREADS_PER_POOL = 256;

	private static ThreadPool singleton = new ThreadPool("default");

	private ArrayList pool = new ArrayList();
	private LinkedList queuedTasks = new LinkedList();
	private int maxThreads;
	private int threadCount;
	private ThreadGroup threadGroup;

	public ThreadPool(String groupName) {
		this(groupName, DEFAULT_MAX_THREADS_PER_POOL);
	}

	public ThreadPool(String groupName, int maxThreads) {
		this.maxThreads = maxThreads;
		threadGroup = new ThreadGroup(groupName);
	}

	public static void start(Runnable task, String name) {
		singleton.run(task, name);
	}

	public void run(Runnable task, String name) {
		if (task instanceof Thread) {
			throw new IllegalArgumentException("Task should not be a Thread, but a Runnable, otherwise thread leaks are likely to occur.");
		}
		PooledThread thread = getThread(task, name);
		if (thread != null) {
			thread.startTask(task, name);
		}
	}

	private synchronized PooledThread getThread(Runnable task, String name) {
		final boolean DEBUG = log.isDebugEnabled();
		final int poolSize = pool.size();
		if (poolSize > 0) {
			if (DEBUG) {
				log.debug("getThread - reusing thread");
			}
			// Takes the most recently returned idle thread.
			return (PooledThread) pool.remove(poolSize - 1);
		}
		if (threadCount >= maxThreads) {
			if (DEBUG) {
				log.debug("getThread - queueing task: " + name);
			}
			// The task's name is not kept; a queued task later runs under the name "Queued task".
			queuedTasks.addLast(task);
			return null;
		}
		if (DEBUG) {
			log.debug("getThread - creating thread");
		}
		PooledThread thread = new PooledThread();
		threadCount++;
		if (DEBUG) {
			log.debug("getThread - thread count: " + threadCount);
		}
		// The thread is started before startTask is called, because startTask blocks until run has
		// set ready.
		thread.start();
		return thread;
	}

	private synchronized boolean returnThread(PooledThread thread) {
		final boolean DEBUG = log.isDebugEnabled();
		int numQueuedTasks = queuedTasks.size();
		if (DEBUG) {
			log.debug("returnThread - number of queued tasks: " + numQueuedTasks);
		}
		if (numQueuedTasks > 0) {
			Runnable task = (Runnable) queuedTasks.removeFirst();
			if (DEBUG) {
				log.debug("returnThread - dequeueing task: " + task);
			}
			// This is called from the pooled thread's own run loop, so ready is already true and
			// startTask sets job without waiting; skipWait then makes the loop run that job at
			// once.
			thread.startTask(task, "Queued task");
			thread.skipWait = true;
			return true;
		}

		// Up to 17 idle threads are kept: with 16 idle, a returning thread is added, giving 17;
		// the next one sees 17 > 16, lowers threadCount and returns false, so its run loop ends.
		if (pool.size() > READY_POOL_SIZE) {
			if (DEBUG) {
				log.debug("returnThread - enough spare threads as it is");
			}
			threadCount--;
			return false;
		}

		if (DEBUG) {
			log.debug("returnThread");
		}
		pool.add(thread);
		return true;
	}

	class PooledThread extends Thread {
		boolean ready = false;
		boolean skipWait = false;
		Runnable job;

		PooledThread() {
			super(threadGroup, threadGroup.getName());
		}

		public synchronized void startTask(Runnable task, String name) {
			while (!ready) {
				try {
					wait();
				} catch (InterruptedException e) {
					log.error("PooledThread.startTask", e);
					return;
				}
			}
			setName("POOL: " + name);
			job = task;
			notifyAll(); // wake the pooled thread waiting for a job
		}

		/**
		 * wait() inside this synchronized method releases the thread's monitor, which lets
		 * startTask enter and set job.
		 */
		public synchronized void run() {
			ready = true;
			notifyAll();
			while (true) {
				try {
					if (skipWait) {
						skipWait = false;
					} else while (job == null) {
						wait(); // wait for a job
					}
					try {
						job.run();
					} catch (Throwable t) {
						log.error("PooledThread.run - exception from task " + getName(), t);
					}
					job = null;
					if (log.isDebugEnabled()) {
						setName("READY " + getName());
					} else {
						setName("READY POOL");
					}
					if (!returnThread(this)) break;
				} catch (InterruptedException e) {
					log.error("PooledThread.run - interrupted", e);
				}
			}
		}
	}
}
