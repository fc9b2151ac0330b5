/*
 * A command named CANCEL_DEVICE_ON_SHARE_CONTROL that names a device by name and type. It also
 * carries the connectSn and controlSn of the two sides of its sharing. It holds only these four
 * strings with plain accessors.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Stops sharing a device from its controlling side: the connected client is removed from it.
 */
public class CancelDeviceOnShareControlCommand extends AbstractCommand {

	private static final long serialVersionUID = 999948931362568312L;

	/**
	 * The name the constructor hands to AbstractCommand, so every instance carries it.
	 */
	public static final String COMMAND = "CANCEL_DEVICE_ON_SHARE_CONTROL";

	private String connectSn;
	private String controlSn;
	private String deviceName;
	private String deviceType;

	/**
	 * Only the command name is set here; all four fields stay null until their setters run.
	 */
	public CancelDeviceOnShareControlCommand() {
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
