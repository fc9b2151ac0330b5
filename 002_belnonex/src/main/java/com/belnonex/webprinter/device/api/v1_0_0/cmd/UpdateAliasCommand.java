/*
 * A command named UPDATE_ALIAS that carries the device fields of the share commands, connectSn,
 * controlSn, device name and type, plus the new alias. All five are plain strings, null until set.
 */
package com.belnonex.webprinter.device.api.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class UpdateAliasCommand extends AbstractCommand {

	private static final long serialVersionUID = 482415041090408522L;

	public static final String COMMAND = "UPDATE_ALIAS";

	private String connectSn;
	private String controlSn;
	private String deviceName;
	private String deviceType;
	/**
	 * The alias the command carries; it is stored exactly as given, with no trimming or check for
	 * empty.
	 */
	private String alias;

	/**
	 * Passes COMMAND to AbstractCommand; every field starts null.
	 */
	public UpdateAliasCommand() {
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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
