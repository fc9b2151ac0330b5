package com.belnonex.webprinter.wdr.api;

/**
 * 该接口代表 WDR 请求发送成功后的回调处理接口，当请求发送到服务器端管控后并获取到响应后会触发该回调。<br>
 */
public interface WdrCallback<T> {

	/**
	 * 当请求发送到服务器端管控后并获取到响应后会触发该回调
	 * @param result 响应对象
	 */
	void onSuccess(T result);

	/**
	 * Receives the failure cause instead of a result.
	 */
	void onError(Throwable cause);
}
