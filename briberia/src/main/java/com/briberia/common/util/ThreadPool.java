/*
 * Runs Runnable tasks on long-lived worker threads, one task per thread at a time. run asks
 * getThread for an idle thread, taking the most recently returned one. If none is idle, it creates
 * and starts a new thread while under maxThreads, or otherwise queues the task. The chosen thread
 * then receives the task through startTask. When a worker finishes, it calls returnThread, which
 * hands it the oldest queued task, parks it in the idle list, or lets it end. The list, queue and
 * count change only inside the pool's synchronized methods, while each worker hands off its job
 * under its own monitor.
 */
package com.briberia.common.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs tasks on reusable pooled threads.
 *
 */
public class ThreadPool {
    private static final Logger log = Logger.getLogger(ThreadPool.class);

    /**
     * A returning thread is parked only while the idle list holds this many or fewer, so at most
     * 17 threads wait idle and any thread returning to a larger list exits.
     */
    public static final int READY_POOL_SIZE = 16;
    public static final int DEFAULT_MAX_THREADS_PER_POOL = 256;

    /**
     * The shared pool used by the static start method, with the default limit of 256 threads.
     */
    private static final ThreadPool singleton = new ThreadPool("default");

    private final List<PooledThread> pool = new ArrayList<PooledThread>();

    private final LinkedList<Runnable> queuedTasks = new LinkedList<Runnable>();

    private volatile int maxThreads;
    /**
     * Counts live worker threads, both idle and busy. It rises in getThread and falls only when a
     * returning thread is let go.
     */
    private volatile int threadCount;
    private volatile boolean threadNameEnabled = true;

    private final ThreadGroup threadGroup;

    /**
     * Creates a ThreadPool with the default maximum number of threads.
     * 
     * @param poolName a name for the ThreadPool's thread group
     */
    public ThreadPool(String poolName) {
        this(poolName, DEFAULT_MAX_THREADS_PER_POOL);
    }

    public ThreadPool(String poolName, int maxThreads) {
        this.maxThreads = maxThreads;
        this.threadGroup = new ThreadGroup(poolName);

    }

    /**
     * Runs a task on a pooled Thread.
     * 
     * @param task a runnable task
     */
    public static void start(Runnable task, String name) {
        singleton.run(task, name);
    }

    /**
     * @return the default ThreadPool used in this JVM
     */
    public static ThreadPool getDefaultThreadPool() {
        return singleton;
    }


    /**
     * @param threadNameEnabled the threadNameEnabled to set
     */
    public void setThreadNameEnabled(boolean threadNameEnabled) {
        this.threadNameEnabled = threadNameEnabled;
    }



    
    public void run(Runnable task, String name) {
        assert !(task instanceof Thread) : "Task should not be a Thread, but a Runnable, otherwise thread leaks are likely to occur.";
        final PooledThread THREAD = getThread(task, name);
        if (THREAD != null)
            THREAD.startTask(task, name);
    }

    /**
     * Returns null when the task was queued instead. In that case run does nothing more, and a
     * finishing worker picks the task up later.
     */
    private synchronized PooledThread getThread(Runnable task, String name) {
        final boolean DEBUG = log.isDebugEnabled();
        final int POOL_SIZE = pool.size();
        if (POOL_SIZE > 0) {
            if (DEBUG)
                log.debug("getThread - reusing thread");
            // Removing from the end makes reuse last-in, first-out.
            return pool.remove(POOL_SIZE - 1);
        }

        // Pool is empty, create a Thread, unless we are at maximum
        // capacity
        if (threadCount >= maxThreads) {
            if (DEBUG)
                log.debug("getThread - queueing task: " + name);
            queuedTasks.addLast(task);
            return null;
        }

        //if we reach here, we can allocated another thread
        if (DEBUG)
            log.debug("getThread - creating thread");
        PooledThread thread = new PooledThread();
        threadCount++;

        if (DEBUG)
            log.debug("getThread - thread count: " + threadCount);

        // The thread is started before the task is handed over, and startTask blocks until this
        // thread's run has set ready.
        thread.start();
        return thread;
    }

    private synchronized boolean returnThread(PooledThread thread) {
        final boolean DEBUG = log.isDebugEnabled();
        final int NUMQUEUED = queuedTasks.size();
        
        if (DEBUG) {
            log.debug("returnThread - number of queued tasks: " + NUMQUEUED);
        }
        
        if (NUMQUEUED > 0) {
            //If we have queued tasks, run the thread
            Runnable task = queuedTasks.removeFirst();
            if (DEBUG)
                log.debug("returnThread - dequeueing task: " + task);
            thread.startTask(task, "Queued task");
            // The job is already set, so the worker runs it at once instead of entering its wait
            // loop.
            thread.skipWait = true;
            return true;
        }

        if (pool.size() > READY_POOL_SIZE) {
            if (DEBUG)
                log.debug("returnThread - enough spare threads as it is");
            // Returning false makes the worker's run method return, which ends the thread.
            threadCount--;
            return false;
        }

        if (DEBUG)
            log.debug("returnThread");
        pool.add(thread);
        return true;
    }

    /**
     * Represents a Thread ready to receive a task.
     * 
     * 
     */
    private class PooledThread extends Thread {
        
    	public PooledThread() {
            super(threadGroup, threadGroup.getName());
        }

    	private volatile boolean ready = false;
        private volatile boolean skipWait = false;

        private Runnable job;

        /**
         * Blocks the caller until the worker's run has marked it ready, then sets the job and
         * wakes the worker waiting in run.
         */
        public synchronized void startTask(Runnable task, String name) {
            //Wait for ready
            while (!ready) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    log.error("PooledThread.startTask - " + name, e);
                    return;
                }
            }

            setThreadName("POOL: " + name);
            this.job = task;
            this.notifyAll();
        }

        private void setThreadName(String name) {
            if (threadNameEnabled)
                setName(name);
        }

        /**
         * Holds the worker's monitor throughout except while in wait, so a startTask call from
         * another thread gets in only while the worker is waiting for a job.
         */
        @Override
        public synchronized void run() {
            //Mark as ready
            ready = true;
            this.notifyAll();
            while (true) {
                try {
                    if (skipWait) {
                        skipWait = false;
                    } else {
                        //Blocks until job is assigned
                        while (job == null) {
                            this.wait();
                        }
                    }
                    try {
                        // Throwables from the task are caught and logged so that the worker
                        // survives to take another task.
                        job.run();
                    } catch(Throwable t) {
                        log.error("PooledThread.run - exception from task " + getName(), t);
                    }
                    // Clearing the job before returnThread makes the next pass wait for a new
                    // assignment, unless returnThread has already set a job along with skipWait.
                    this.job = null;
                    if (log.isDebugEnabled())
                        setThreadName("READY " + getName());
                    else
                        setThreadName("READY POOL");
                    if (!returnThread(this))
                        return;
                } catch (InterruptedException e) {
                    // After an interrupt, the loop resumes and, with no job set, waits again.
                    log.error("PooledThread.run - interrupted", e);
                }
            }
        }
    }

}
