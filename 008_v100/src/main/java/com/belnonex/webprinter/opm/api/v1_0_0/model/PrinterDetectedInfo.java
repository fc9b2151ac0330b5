/*
 * Serializable carrier pairing a detection type string and an IP address with a list of
 * IndicationItem entries; it mirrors PrinterAlarmInfo, with indications in place of alarm items.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;

import java.io.Serializable;
import java.util.List;

public class PrinterDetectedInfo implements Serializable {
	private static final long serialVersionUID = 6024169573353410026L;
	
	private String detectedType;
	private List<IndicationItem> indicationItems;
	private String ipAddress;
	
	public String getDetectedType() {
		return detectedType;
	}
	public void setDetectedType(String detectedType) {
		this.detectedType = detectedType;
	}
	public List<IndicationItem> getIndicationItems() {
		return indicationItems;
	}
	/**
	 * Stores the given list reference as is, so later changes to that list are seen through this
	 * object.
	 */
	public void setIndicationItems(List<IndicationItem> indicationItems) {
		this.indicationItems = indicationItems;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
}
