/*
 * Holds the outcome of one asynchronous task and the callbacks waiting on it. A producer sets a
 * result or an exception, then calls done(), which fires the exception callbacks or the result
 * callbacks, but not both. finale() then fires the final callbacks. Callbacks registered after
 * done() run at once on the caller's thread instead of being queued.
 */
package com.belnonex.webprinter.framework.async.impl;

import com.belnonex.webprinter.framework.async.AsyncPromise;

import java.util.ArrayList;
import java.util.List;

public class AsyncPromiseImpl<T> implements AsyncPromise<T>{

	private T result;
	private Exception exception;
	private boolean done = false;

	@Override
	public T getResult() {
		return result;
	}
	
	public Exception getException(){
		return exception;
	}
	
	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public void setResult(T result) {
		this.result = result;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	/**
	 * Only the flag write is inside the lock; the lists are walked after it is released. A
	 * callback that throws is printed and skipped, so the callbacks after it still run.
	 */
	@Override
	public void done() {
		synchronized (this) {
			done = true;
		}
		// An exception picks this branch even if a result was also set, and result callbacks are
		// then skipped.
		if (exception != null){
			for (DoneCallback<Exception> callback : exCallbacks){
				try {
					callback.callback(exception);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			return;
		}
		for (DoneCallback<T> callback : callbacks){
			try {
				callback.callback(result);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private List<DoneCallback<T>> callbacks = new ArrayList<DoneCallback<T>>();
	private List<DoneCallback<Exception>> exCallbacks = new ArrayList<DoneCallback<Exception>>();
	private List<DoneCallback<Void>> finalCallbacks = new ArrayList<DoneCallback<Void>>();
	
	@Override
	public synchronized AsyncPromise<T> whenDone(DoneCallback<T> callback) {
		if (done && exception == null){
			try {
				callback.callback(result);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else {
			callbacks.add(callback);
		}
		return this;
	}

	@Override
	public synchronized AsyncPromise<T> whenException(DoneCallback<Exception> callback) {
		if (done && exception != null){
			try {
				callback.callback(exception);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else {
			exCallbacks.add(callback);
		}
		return this;
	}

	@Override
	public synchronized AsyncPromise<T> whenFinally(DoneCallback<Void> callback) {
		// Once done is set, the callback runs at once with null rather than waiting for finale().
		if (done){
			try {
				callback.callback(null);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else {
			finalCallbacks.add(callback);
		}
		return this;
	}

	@Override
	public void finale() {
		for (DoneCallback<Void> cb : finalCallbacks){
			try {
				cb.callback(null);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	
}
