/*
 * Singleton table from broadcast id to callback; get leaves the entry in place so several
 * responses can reach it, and remove drops it.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.cache.Cache;
import com.belnonex.webprinter.cache.SimpleCache;

/**
 * 该接口代表 WDR 广播请求的回调注册器。注册发送的所有广播请求，并且广播的返回结果需要多次回调通知。<br>
 */
public class WdrBroadcastCallbackRegistry {

	/**
	 * Entries have a time to live of 600000, double the 300000 used by WdrCallbackRegistry.
	 */
	private Cache<String, WdrCallback<?>> callbackMap = new SimpleCache<String, WdrCallback<?>>().setTimeToLive(600000);

	private WdrBroadcastCallbackRegistry() {
	}

	private static final WdrBroadcastCallbackRegistry instance = new WdrBroadcastCallbackRegistry();

	public static final WdrBroadcastCallbackRegistry getInstance() {
		return instance;
	}

	public void register(String broadcastId, WdrCallback<?> r) {
		callbackMap.put(broadcastId, r);
	}

	@SuppressWarnings("unchecked")
	public <T> WdrCallback<T> remove(String broadcastId) {
		return (WdrCallback<T>) callbackMap.remove(broadcastId);
	}

	@SuppressWarnings("unchecked")
	public <T> WdrCallback<T> get(String broadcastId) {
		return (WdrCallback<T>) callbackMap.get(broadcastId);
	}
}
