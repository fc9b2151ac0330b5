/*
 * A command named CANCEL_SHARE_DEVICE with the same four fields as
 * CancelDeviceOnShareControlCommand: connectSn, controlSn, device name and device type. Only the
 * command name tells the two commands apart.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Removes a shared device from this client.
 */
public class CancelShareDeviceCommand extends AbstractCommand {

	private static final long serialVersionUID = 1052952204586635257L;

	/**
	 * Passed to AbstractCommand by the constructor; it is the one value that differs from
	 * CANCEL_DEVICE_ON_SHARE_CONTROL.
	 */
	public static final String COMMAND = "CANCEL_SHARE_DEVICE";

	private String connectSn;
	private String controlSn;
	private String deviceName;
	private String deviceType;

	/**
	 * Leaves every field null until set.
	 */
	public CancelShareDeviceCommand() {
		super(COMMAND);
	}

	public String getConnectSn() {
		return connectSn;
	}

	public void setConnectSn(String connectSn) {
		this.connectSn = connectSn;
	}

	public String getControlSn() {
		return controlSn;
	}

	public void setControlSn(String controlSn) {
		this.controlSn = controlSn;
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
