/*
 * Keeps the named attributes of one chain in a concurrent map so steps on different threads can
 * share them, and holds the chain they belong to.
 */
package com.belnonex.webprinter.framework.async.impl;

import com.belnonex.webprinter.framework.async.AsyncChain;
import com.belnonex.webprinter.framework.async.AsyncContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attributes that the steps of one chain share; steps may run on different threads.
 */
public class AsyncContextImpl implements AsyncContext {

	/**
	 * ConcurrentHashMap refuses null keys and values: set(tag, null) throws NullPointerException,
	 * so use remove to clear a tag.
	 */
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	private AsyncChain chain;

	@Override
	public void set(String tag, Object value) {
		attributes.put(tag, value);
	}

	@Override
	public Object get(String tag) {
		return attributes.get(tag);
	}

	@Override
	public void remove(String tag) {
		attributes.remove(tag);
	}

	@Override
	public Map<String, Object> getAttributes() {
		// Returns the live map, not a copy; changes made through it are seen by get, set and
		// remove.
		return attributes;
	}

	@Override
	public AsyncChain getChain() {
		return chain;
	}

	public void setChain(AsyncChain chain) {
		this.chain = chain;
	}
}
