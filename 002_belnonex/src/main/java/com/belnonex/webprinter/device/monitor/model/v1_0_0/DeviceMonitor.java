/*
 * Serializable snapshot of one device's monitoring state: identifying strings, a collection time,
 * two lists of IndicationItem, a MonitorDetail summary and a MonitorConfig. Only detail starts
 * non-null, so getDetail returns an object unless setDetail(null) has been called; the other
 * references stay null until set. Lists of these snapshots travel inside
 * CollectClientDeviceIndicationCommand and PushClientDeviceIndicationResultCommand.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DeviceMonitor implements Serializable {

	private static final long serialVersionUID = -3316170358441206998L;
	private String controlSn;
	private String deviceName;
	private String deviceType;
	private String alias;

	/**
	 * Date is mutable, and both accessors pass the same instance through without copying.
	 */
	private Date collectedTime;

	private List<IndicationItem> driverItems;
	private List<IndicationItem> detectedItems;
	/**
	 * Created eagerly so callers can set its levels through getDetail without first calling
	 * setDetail.
	 */
	private MonitorDetail detail = new MonitorDetail();

	private MonitorConfig config;

	public MonitorConfig getConfig() {
		return config;
	}

	public void setConfig(MonitorConfig config) {
		this.config = config;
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

	public List<IndicationItem> getDriverItems() {
		return driverItems;
	}

	public void setDriverItems(List<IndicationItem> driverItems) {
		this.driverItems = driverItems;
	}

	public List<IndicationItem> getDetectedItems() {
		return detectedItems;
	}

	public void setDetectedItems(List<IndicationItem> detectedItems) {
		this.detectedItems = detectedItems;
	}

	public MonitorDetail getDetail() {
		return detail;
	}

	public void setDetail(MonitorDetail detail) {
		this.detail = detail;
	}
	
	public Date getCollectedTime() {
		return collectedTime;
	}

	public void setCollectedTime(Date collectedTime) {
		this.collectedTime = collectedTime;
	}

}
