/*
 * Command that carries one device type string; the constructor hands the COMMAND name to
 * AbstractCommand, and deviceType stays null until its setter runs.
 */
package com.belnonex.webprinter.device.model.v1_0_0.remote;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RemoteQueryLocalDevicesCommand extends AbstractCommand {

	/**
	 * Public and not final, so this name can be reassigned, and the constructor reads whatever it
	 * holds at that moment.
	 */
	public static String COMMAND = "REMOTE_QRY_LCOAL_DEVICES";
	private static final long serialVersionUID = -4210094406361270092L;
	private String deviceType;

	public RemoteQueryLocalDevicesCommand() {
		super(COMMAND);
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
