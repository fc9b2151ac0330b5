/*
 * Holds one printer's details as read from a .prninfo file by PrinterMonitorServiceImpl, plus
 * client-machine fields that its parser never fills. The accessors store and return values with no
 * checks or copies, so any field may be null.
 */
package com.belnonex.printer.driver_rmonitor.bean;

import java.io.Serializable;
import java.util.List;

public class PrinterInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6189964630688033658L;

	// 打印机名称
	private String printerName;
	// 打印机驱动
	private String driverName;
	/**
	 * ip地址
	 */
	private String hostAddress;
	// 端口
	private String portName;
	/**
	 * Comes from PortType, or is NET when that is empty and the port name starts with WSD, case
	 * ignored.
	 */
	private String portType;

	/**
	 * Raw JSON text copied unchanged from the file; nothing in this class parses it.
	 */
	private String detectedDetailJson;
	/**
	 * For WSD ports the parser reads this as a URL and uses its host when hostAddress is empty.
	 */
	private String location;
	// 接口序列号
	private String intfSerial;
	private String makeName;
	private String modelName;
	
	//打印机连接客户端信息
	/**
	 * 客户端 SN号
	 */
	private String clientSn;
	/**
	 * 客户端IP地址
	 */
	private String clientIp;
	/**
	 * 客户端操作系统版本
	 */
	private String clientSysOs;
	
	/**
	 * 客户端名称
	 */
	private String clientSysName;
	
	/**
	 * 客户端当前操作系统登录用户
	 */
	private String clientOsUser;

	/**
	 * List from the PrinterStates JSON array, assigned through an unchecked cast, so element types
	 * are not checked when it is set.
	 */
	private List<String> printerStates;

	public String getPrinterName() {
		return this.printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getDriverName() {
		return this.driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getHostAddress() {
		return this.hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getPortName() {
		return this.portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getPortType() {
		return this.portType;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}

	public List<String> getPrinterStates() {
		return this.printerStates;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through the getter.
	 */
	public void setPrinterStates(List<String> printerStates) {
		this.printerStates = printerStates;
	}

	public String getDetectedDetailJson() {
		return detectedDetailJson;
	}

	public void setDetectedDetailJson(String detectedDetailJson) {
		this.detectedDetailJson = detectedDetailJson;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIntfSerial() {
		return intfSerial;
	}

	public void setIntfSerial(String intfSerial) {
		this.intfSerial = intfSerial;
	}

	public String getMakeName() {
		return makeName;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getClientSysOs() {
		return clientSysOs;
	}

	public void setClientSysOs(String clientSysOs) {
		this.clientSysOs = clientSysOs;
	}

	public String getClientSysName() {
		return clientSysName;
	}

	public void setClientSysName(String clientSysName) {
		this.clientSysName = clientSysName;
	}
	
	public String getClientOsUser() {
		return clientOsUser;
	}
	public void setClientOsUser(String clientOsUser) {
		this.clientOsUser = clientOsUser;
	}

}
