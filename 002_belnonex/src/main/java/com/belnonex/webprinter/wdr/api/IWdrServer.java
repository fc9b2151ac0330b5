/*
 * Server-side peer that exposes its session id, key, host and connection state.
 */
package com.belnonex.webprinter.wdr.api;

public interface IWdrServer extends IWdrPeer {

	public String getSessionId();

	public String getKey();
	
	public String getHost();

	public abstract boolean isConnected();

}
