/*
 * Command body named REQ_ASSNG_BOX_SERV_NODE that carries a box id and a port number; the port is
 * a primitive int and reads as 0 if never set.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestAssignServerNodeCommand extends AbstractCommand {

	private static final long serialVersionUID = -6863285664935612079L;

	public static final String COMMAND = "REQ_ASSNG_BOX_SERV_NODE";

	private String boxId;
	private int port;

	public String getBoxId() {
		return boxId;
	}

	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public RequestAssignServerNodeCommand() {
		super(COMMAND);
	}

}
