/*
 * Command body with the fixed name BOX_GET_READY_FOR_PRINT_COMMAND, passed to the AbstractCommand
 * constructor. It carries a device name and a server node id as plain properties.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class GetReadyForPrintCommand extends AbstractCommand {

	private static final long serialVersionUID = -143712292024796467L;

	public static final String COMMAND = "BOX_GET_READY_FOR_PRINT_COMMAND";

	private String deviceName;

	private String serverNodeId;

	/**
	 * Every instance gets the same command name, so the name alone identifies this command type.
	 */
	public GetReadyForPrintCommand() {
		super(COMMAND);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getServerNodeId() {
		return serverNodeId;
	}

	public void setServerNodeId(String serverNodeId) {
		this.serverNodeId = serverNodeId;
	}

}
