/*
 * Command body named REQ_BEGIN_PRINT_BOX that carries a box id and a port; it has the same fields
 * as the end-print command and differs only in its command name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestBeginPrintCommand extends AbstractCommand {

	private static final long serialVersionUID = 4925126298301484552L;

	public static final String COMMAND = "REQ_BEGIN_PRINT_BOX";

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

	public RequestBeginPrintCommand() {
		super(COMMAND);
	}

}
