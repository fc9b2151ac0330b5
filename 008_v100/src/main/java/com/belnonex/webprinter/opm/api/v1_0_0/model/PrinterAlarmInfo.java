/*
 * Serializable carrier pairing a detection type string and an IP address with a list of
 * DeviceAlarmItem entries, all stored and returned by plain accessors.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;

import java.io.Serializable;
import java.util.List;

public class PrinterAlarmInfo implements Serializable {
	private static final long serialVersionUID = 6024169573353410026L;
	
	private String detectedType;
	private List<DeviceAlarmItem> alermItems;
	private String ipAddress;
	
	public String getDetectedType() {
		return detectedType;
	} 

	public void setDetectedType(String detectedType) {
		this.detectedType = detectedType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Returns the stored list directly, not a copy, so the caller shares it with this object; it
	 * is null until set.
	 */
	public List<DeviceAlarmItem> getAlermItems() {
		return alermItems;
	}

	public void setAlermItems(List<DeviceAlarmItem> alermItems) {
		this.alermItems = alermItems;
	}
}
