/*
 * Holds one pending asynchronous task together with the promise it completes and the context it
 * runs under, each set separately through its setter. Serializable is declared on the holder, but
 * the held objects are stored as they are.
 */
package com.belnonex.webprinter.framework.async.disruptor;

import com.belnonex.webprinter.framework.async.AsyncContext;
import com.belnonex.webprinter.framework.async.AsyncExecution;
import com.belnonex.webprinter.framework.async.impl.AsyncPromiseImpl;

import java.io.Serializable;

public class FullExecutionInfo<T> implements Serializable {

	private static final long serialVersionUID = -3481747493264139875L;
	
	private AsyncExecution<T> execution;
	private AsyncPromiseImpl<T> promise;
	private AsyncContext context;
	public AsyncExecution<T> getExecution() {
		return execution;
	}
	public void setExecution(AsyncExecution<T> execution) {
		this.execution = execution;
	}
	public AsyncPromiseImpl<T> getPromise() {
		return promise;
	}
	public void setPromise(AsyncPromiseImpl<T> promise) {
		this.promise = promise;
	}
	public AsyncContext getContext() {
		return context;
	}
	public void setContext(AsyncContext context) {
		this.context = context;
	}
	
	/**
	 * Drops all three references, so the holder no longer keeps the task, promise or context
	 * reachable; every getter returns null until the setters run again.
	 */
	public void clear(){
		promise = null;
		execution = null;
		context = null;
	}
}
