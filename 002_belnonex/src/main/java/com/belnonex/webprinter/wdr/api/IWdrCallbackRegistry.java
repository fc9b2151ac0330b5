/*
 * Message ids key two separate tables, one of response callbacks and one of AsyncLocks.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.utils.AsyncLock;

/**
 * 该接口代表 WDR 请求的回调注册器。注册发送的所有请求，并且其返回结果也需要回调通知。<br>
 */
public interface IWdrCallbackRegistry {

	/**
	 * register the call back.
	 */
	public void register(String msgId, WdrCallback<?> r);
	
	public void registerLock(String msgId, AsyncLock lock);
	
	/**
	 * remove returns the callback and drops it, while get returns it and keeps it registered.
	 */
	public <T> WdrCallback<T> remove(String msgId);
	
	public AsyncLock removeLock(String msgId);
	
	@SuppressWarnings("unchecked")
	public <T> WdrCallback<T> get(String msgId);
	
}
