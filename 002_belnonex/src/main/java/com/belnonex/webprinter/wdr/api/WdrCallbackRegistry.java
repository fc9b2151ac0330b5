/*
 * Default registry that keeps callbacks and AsyncLocks in two SimpleCaches keyed by message id,
 * each with a time to live of 300000. Callers reach it through getInstance, which can be
 * redirected to another implementation.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.cache.Cache;
import com.belnonex.webprinter.cache.SimpleCache;
import com.belnonex.webprinter.utils.AsyncLock;

/**
 * 该接口代表 WDR 请求的回调注册器。注册发送的所有请求，并且其返回结果也需要回调通知。<br>
 */
public class WdrCallbackRegistry implements IWdrCallbackRegistry {

	private Cache<String, WdrCallback<?>> callbackMap = new SimpleCache<String, WdrCallback<?>>().setTimeToLive(300000);

	private Cache<String, AsyncLock> lockMap = new SimpleCache<String, AsyncLock>().setTimeToLive(300000);

	// singleton model
	protected WdrCallbackRegistry() {
	}

	/**
	 * Built eagerly and kept for the life of the class; an override only hides it.
	 */
	private static IWdrCallbackRegistry defaultInstance = new WdrCallbackRegistry();

	private static IWdrCallbackRegistry customInstance = null;

	/**
	 * Returns the instance set by overrideInstance if there is one, otherwise the default.
	 */
	public static IWdrCallbackRegistry getInstance() {
		return (customInstance == null) ? defaultInstance : customInstance;
	}

	@Override
	public void register(String msgId, WdrCallback<?> r) {
		callbackMap.put(msgId, r);
	}

	@Override
	public void registerLock(String msgId, AsyncLock lock) {
		lockMap.put(msgId, lock);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> WdrCallback<T> remove(String msgId) {
		return (WdrCallback<T>) callbackMap.remove(msgId);
	}

	@Override
	public AsyncLock removeLock(String msgId) {
		AsyncLock lock = lockMap.remove(msgId);
		return lock;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> WdrCallback<T> get(String msgId) {
		return (WdrCallback<T>) callbackMap.get(msgId);
	}

	/**
	 * Clears the override, so getInstance returns the default instance again.
	 */
	public static void restoreDefaultInstance() {
		overrideInstance(null);
	}

	public static void overrideInstance(IWdrCallbackRegistry instance) {
		WdrCallbackRegistry.customInstance = instance;
	}

}
