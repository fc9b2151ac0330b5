/*
 * Wraps one incoming request so event handlers can act on it: AbstractWdrPeer builds it with
 * itself as the peer, the message id, the command name, the body and the route taken from the
 * packet, then dispatches it. Handlers answer with reply, which goes back through that same peer.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

public class WdrMessageEvent implements Event {

	private String msgId ;
	private IWdrPeer wdrPeer ;
	private String cmd;
	private Command data ;
	private WdrRoute path;

	public WdrMessageEvent(IWdrPeer wdrPeer , String msgId , String cmd , Command  data , WdrRoute path){
		this.wdrPeer = wdrPeer ;
		this.msgId = msgId ;
		this.cmd = cmd ;
		this.data = data ;
		this.path = path ;
	}

	public String getMsgId() {
		return msgId;
	}

	public IWdrPeer getWdrPeer() {
		return wdrPeer;
	}

	public WdrRoute getPath() {
		return path;
	}

	public void setPath(WdrRoute path) {
		this.path = path;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * The cast is unchecked, so a wrong target type only fails with ClassCastException where the
	 * caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Command> T getData() {
		return (T) data;
	}

	public void setData(Command data) {
		this.data = data;
	}
	
	/**
	 * Passes a null route, so the response goes straight to the peer the request arrived on.
	 */
	public void reply(WdrMessage<? extends Command> response , WdrResponseCallback callback){
		wdrPeer.send(null, response, callback);
	}

}
