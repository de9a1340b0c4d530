/*
 * Tests the reflective timer and the thread pool. The timer calls a method on a target after a
 * delay, once or repeatedly until removed by the same method and target; a pool limited to one
 * thread must still run all five tasks.
 */
package com.briberia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimerTest {

	public static class Target {
		final AtomicInteger count = new AtomicInteger();

		public void tick() {
			count.incrementAndGet();
		}
	}

	@Test
	public void oneShotPeriodicAndRemove() throws Exception {
		Timer timer = new Timer("test timer");
		Method tick = Target.class.getMethod("tick");
		Target once = new Target();
		Target periodic = new Target();
		// 50 ms delay without repeat: exactly one call within 500 ms.
		timer.add(tick, once, null, 50, false);
		// Repeats every 50 ms; 500 ms allows about ten calls, and the test asks for only three.
		timer.add(tick, periodic, null, 50, true, "periodic");
		Thread.sleep(500);
		assertEquals(1, once.count.get());
		assertTrue(periodic.count.get() >= 3);

		timer.remove(tick, periodic);
		// Waits 150 ms so a call already under way at removal finishes before the count is taken.
		Thread.sleep(150);
		int after = periodic.count.get();
		Thread.sleep(300);
		assertEquals(after, periodic.count.get());
		timer.stopTimer();
	}

	@Test
	public void poolQueuesTasksBeyondMaxThreads() throws Exception {
		ThreadPool pool = new ThreadPool("test", 1);
		final CountDownLatch done = new CountDownLatch(5);
		for (int i = 0; i < 5; i++) {
			pool.run(new Runnable() {
				public void run() {
					done.countDown();
				}
			}, "task" + i);
		}
		// Each task counts down once; all five must run within 5 seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

}
