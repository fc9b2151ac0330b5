package com.belnonex.webprinter.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot gate between a thread that waits for an answer and the callback that brings it. The
 * callback may unlock before the waiter locks; the waiter then passes at once.
 */
public class AsyncLock {

	private final CountDownLatch latch = new CountDownLatch(1);

	public static AsyncLock newLock() {
		return new AsyncLock();
	}

	/**
	 * Waits until unlock is called.
	 */
	public void lock() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits at most the given milliseconds; true when the time ran out before unlock was called.
	 */
	public boolean lock(long timeout) {
		try {
			return !latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return true;
		}
	}

	public void unlock() {
		latch.countDown();
	}
}
