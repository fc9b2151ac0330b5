/*
 * Client-side peer with reconnection control: auto reconnect, retry interval, max retries, a timed
 * wait for the open connection, status, and a state observer.
 */
package com.belnonex.webprinter.wdr.api;

public interface IWdrClient extends IWdrPeer {

	public void reconnectEndpoint();

	public Boolean waitForOpen(int timeout);

	public void setAutoReconnect(boolean autoReconnect);
	
	public Boolean getAutoReconnect();
	
	public void setRetryInterval(int millSeconds);
	
	public int getConnectStatus();
	
	public void setPeerStateObserver(IWdrPeerStateObserver consumer);
	
	public void setTestConnect(boolean testConnect);
	
	public void setMaxRetry(int maxRetry);
	
}
