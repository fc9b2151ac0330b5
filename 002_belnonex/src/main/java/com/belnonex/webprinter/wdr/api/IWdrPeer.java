/*
 * One end of a WDR link: send routes a message and reports the response to a callback, onMessage
 * takes incoming text, and the rest cover the endpoint, ping and disconnect.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

public interface IWdrPeer {
	
	public abstract void send(WdrRoute route, WdrMessage<?> req, WdrResponseCallback respCallback);
	
	public abstract void onMessage(String message);

	public abstract void setEndpoint(WdrEndpoint endpoint);

	public abstract WdrEndpoint getEndpoint();

	public abstract boolean ping();

	public void disconnect();
}
