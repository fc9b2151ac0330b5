/*
 * Command body named SND_BOX_2_PRNT that carries a box id, a box port and a path string, each set
 * after construction.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class SendBoxToPrintCommand extends AbstractCommand {

	private static final long serialVersionUID = 9106019343946150674L;

	public static final String COMMAND = "SND_BOX_2_PRNT";

	public SendBoxToPrintCommand() {
		super(COMMAND);
	}

	private String boxId;
	/**
	 * A primitive int, so a command built without setBoxPort carries port 0.
	 */
	private int boxPort;

	private String path;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
