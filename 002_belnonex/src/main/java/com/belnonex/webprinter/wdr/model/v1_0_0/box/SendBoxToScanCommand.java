/*
 * Command body named SND_BOX_2_SCAN that carries a box id and a port, like the print command but
 * without a path field.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 设备控制指令javabean.
 */
public class SendBoxToScanCommand extends AbstractCommand {

	private static final long serialVersionUID = 2051047972816940131L;

	public static final String COMMAND = "SND_BOX_2_SCAN";

	public SendBoxToScanCommand() {
		super(COMMAND);
	}

	private String boxId;
	/**
	 * The port is a primitive int, so an unset port reads as 0.
	 */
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

}
