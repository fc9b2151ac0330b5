/*
 * Bean for a command that requests a box's capability: it carries a box id and port set through
 * setters, and its constructor passes the fixed command name to the base class.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class GetBoxCapabilityCommand extends AbstractCommand {
	private static final long serialVersionUID = 3490096051882040257L;
	public static final String COMMAND = "GET_BOX_CAPABILITY";
	
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public int getBoxPort() {
		return boxPort;
	}
	public void setBoxPort(int boxPort) {
		this.boxPort = boxPort;
	}
	private String boxId;
	private int boxPort;
	public GetBoxCapabilityCommand() {
		super(COMMAND);
	}

}
