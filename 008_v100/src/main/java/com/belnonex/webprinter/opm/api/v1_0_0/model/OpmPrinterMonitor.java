/*
 * Carries the monitoring view of one printer: identity, location, model, make, port, IP, alarm
 * level and type as strings, plus two lists of loosely typed maps for alarm entries and supply
 * indications. It does not implement Serializable. Each accessor stores or returns its field
 * directly, with no copy, conversion or check.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import java.util.List;
import java.util.Map;

/**
 * 设备监控实体
 */
public class OpmPrinterMonitor {

	/**
	 * 设备编号 
	 */
	private String printerId;
	/**
	 * 设备名称 
	 */
	private String printerName;
	/**
	 * 设备放置点
	 */
	private String placeLocation;
	/**
	 * 设备型号 
	 */
	private String modelName;
	/**
	 * 设备厂家
	 */
	private String makeName;
	/**
	 * 端口
	 */
	private String intfSerial;
	
	/**
	 * IP地址
	 */
	private String ipAddress;
	
	/**
	 * 报警等级
	 */
	private String alarmLevel;
	
	/**
	 * 设备类型
	 */
	private String printerType;
	
	/**
	 * 报警信息
	 */
	private List<Map<String, Object>> alermItems;
	
	/**
	 * 耗材信息
	 */
	private List<Map<String, Object>> indicationItems;

	public String getPrinterId() {
		return printerId;
	}

	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPlaceLocation() {
		return placeLocation;
	}

	public void setPlaceLocation(String placeLocation) {
		this.placeLocation = placeLocation;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getIntfSerial() {
		return intfSerial;
	}

	public void setIntfSerial(String intfSerial) {
		this.intfSerial = intfSerial;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Alarm level is a plain string; nothing here restricts it to a fixed set of values.
	 */
	public String getAlarmLevel() {
		return alarmLevel;
	} 

	public void setAlarmLevel(String alarmLevel) {
		this.alarmLevel = alarmLevel;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it or to its maps show up in
	 * this object; each map is untyped apart from its string keys.
	 */
	public List<Map<String, Object>> getAlermItems() {
		return alermItems;
	}

	/**
	 * Keeps the given reference without copying; null is accepted and later returned as is.
	 */
	public void setAlermItems(List<Map<String, Object>> alermItems) {
		this.alermItems = alermItems;
	}

	public List<Map<String, Object>> getIndicationItems() {
		return indicationItems;
	}

	public void setIndicationItems(List<Map<String, Object>> indicationItems) {
		this.indicationItems = indicationItems;
	}

	public String getMakeName() {
		return makeName;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}
	
}
