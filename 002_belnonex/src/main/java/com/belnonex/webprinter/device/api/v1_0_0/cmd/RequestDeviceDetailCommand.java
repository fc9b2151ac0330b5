/*
 * A command named REQUEST_DEVICE_DETAIL that carries just a device name and a device type. Both
 * are null until set.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestDeviceDetailCommand extends AbstractCommand {

	private static final long serialVersionUID = 785189330013182074L;

	public static final String COMMAND = "REQUEST_DEVICE_DETAIL";

	private String deviceName;
	private String deviceType;

	/**
	 * Sets only the command name; the two fields start null.
	 */
	public RequestDeviceDetailCommand() {
		super(COMMAND);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
