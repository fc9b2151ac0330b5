/*
 * Command named SAVE_MON_CONF carrying controlSn, deviceName and an untyped monitorConfig.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.monitor;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class SaveMonitorConfigCommand extends AbstractCommand {
	private static final long serialVersionUID = -8882555229345565947L;
	public static final String COMMAND = "SAVE_MON_CONF";
	private String controlSn;
	private String deviceName;
	/**
	 * Declared as Object, so any value fits; readers must cast or inspect it, and a wrong type
	 * shows up only there, not when it is set.
	 */
	private Object monitorConfig;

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

	public Object getMonitorConfig() {
		return monitorConfig;
	}

	public void setMonitorConfig(Object monitorConfig) {
		this.monitorConfig = monitorConfig;
	}

	/**
	 * Fixes the command name; all three fields start null and are filled through the setters.
	 */
	public SaveMonitorConfigCommand() {
		super(COMMAND);
	}
}
