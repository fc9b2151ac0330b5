/*
 * Command body named REQ_MON_BOX that carries a box id, a port and a channel id, all set through
 * setters after the no-argument constructor fixes the command name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestMonitorBoxCommand extends AbstractCommand {

	private static final long serialVersionUID = -7088941735086185423L;

	public static final String COMMAND = "REQ_MON_BOX";

	private String boxId;

	private int port;

	/**
	 * The channel id is the one field here that the other box-id-and-port commands lack; it stays
	 * null unless set.
	 */
	private String channelId;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getBoxId() {
		return boxId;
	}

	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public RequestMonitorBoxCommand() {
		super(COMMAND);
	}

}
