/*
 * Told of login results, with session id and key, and of connection changes.
 */
package com.belnonex.webprinter.wdr.api;

public interface IWdrPeerStateObserver {

	void onLoginSuccess(String sessionId, String key);

	void onLoginFailed(Throwable cause);

	void onDisconnected();

	void onConnecting();
	
}
