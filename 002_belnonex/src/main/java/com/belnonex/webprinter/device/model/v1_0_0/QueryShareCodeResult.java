/*
 * Carries the controlSn, device name and device type of a device. All three are plain strings,
 * null until set, with no checks on them.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

/**
 * A device found by its share code.
 */
public class QueryShareCodeResult implements Serializable {

	private static final long serialVersionUID = 607283300628919935L;

	/**
	 * Stored as given; nothing here checks it against the device name or type.
	 */
	private String controlSn;
	private String deviceName;
	private String deviceType;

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
