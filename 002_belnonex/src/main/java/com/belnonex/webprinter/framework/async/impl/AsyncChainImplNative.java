/*
 * Runs each submitted execution on one static thread pool shared by all chain instances and
 * returns a promise at once. The pool is built when the class loads, with its size and kind read
 * from system properties. Each instance owns its own context, which points back to that chain.
 */
package com.belnonex.webprinter.framework.async.impl;

import com.belnonex.webprinter.framework.async.AsyncChain;
import com.belnonex.webprinter.framework.async.AsyncExecution;
import com.belnonex.webprinter.framework.async.AsyncPromise;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncChainImplNative implements AsyncChain {
	
	private static ExecutorService threadPool;
	
	static {
		initThreadPool();
	}
	
	private static synchronized void initThreadPool(){
		if (threadPool == null) {
			// Both properties are read only when the pool is first built. A non-numeric size makes
			// Integer.valueOf throw, which fails class initialization.
			String sMax = System.getProperty("strato.async.executors", "128");
			String pool = System.getProperty("strato.async.pool", "fixed");
			int max = Integer.valueOf(sMax);
			// Any value other than "steal", including the default "fixed", gives a fixed pool; the
			// defaults give 128 threads.
			if ("steal".equals(pool)) {
				threadPool = Executors.newWorkStealingPool(max);
			} else {
				threadPool = Executors.newFixedThreadPool(max);
			}
		}
	}
	
	private AsyncContextImpl context = new AsyncContextImpl();
	
	public AsyncChainImplNative () {
		context.setChain(this);
	}
	
	@Override
	public AsyncContextImpl getContext(){
		return context;
	}

	@Override
	public <T> AsyncPromise<T> execute(final AsyncExecution<T> execution) {
		
		final AsyncPromiseImpl<T> promise = new AsyncPromiseImpl<T>();
		
		// Returns at once. The promise completes on a pool thread, and the result is set before
		// done() so callbacks see it; finale() then runs the queued final callbacks.
		threadPool.execute(new Runnable(){

			@Override
			public void run() {
				try {
					T result = execution.execute(null);
					promise.setResult(result);
					promise.done();
				} catch (Exception e) {
					promise.setException(e);
					promise.done();
				}
				promise.finale();
			}
		});
		
		return promise;
	}
}
