/*
 * Command body named REQ_END_PRINT_BOX, holding the same box id and port as the begin-print
 * command; an unset port reads as 0.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestEndPrintCommand extends AbstractCommand {

	private static final long serialVersionUID = -6348258361596017004L;

	public static final String COMMAND = "REQ_END_PRINT_BOX";

	private String boxId;
	private int port;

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

	public RequestEndPrintCommand() {
		super(COMMAND);
	}

}
