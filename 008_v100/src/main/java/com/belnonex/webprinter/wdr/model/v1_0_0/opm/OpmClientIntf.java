/*
 * Serializable record of one print queue reported by a client: the printer's name, driver, port,
 * address, serial, model and make, details of the reporting client's host and user, timestamps, an
 * ignored flag, driver-reported states, alarm items and a detail JSON string. Every accessor
 * stores or returns the field unchanged, so the lists, the maps inside them and the Dates are
 * shared with the caller rather than copied.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A print queue that a client reports (a row of t_opm_client_intf), with the printer's states and
 * alarms that the client read from its driver.
 */
public class OpmClientIntf implements Serializable {

	/**
	 * Keep this value fixed so that stored or transmitted instances still deserialize after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifies this queue row; clientSn ties it to the reporting client, whose details sit in
	 * the clientIp, clientSysOs, clientSysName and clientOsUser fields.
	 */
	private String clientIntfId;
	private String clientSn;
	private String printerName;
	private String driverName;
	private String portType;
	private String portName;
	private String ipAddress;
	private String intfSerial;
	private String modelName;
	private String makeName;
	private String clientIp;
	private String clientSysOs;
	private String clientSysName;
	private String clientOsUser;
	private String intfType;
	/**
	 * The getters hand out these Date objects themselves, so mutating a returned Date changes this
	 * record.
	 */
	private Date createdTime;
	private Date updatedTime;
	/**
	 * 1 ignored, 0 not.
	 */
	private Integer isIgnored;
	/**
	 * The printer's states as the driver reports them.
	 */
	private List<String> printerStatus;
	/**
	 * Each alarm is an untyped String-to-Object map, so readers must cast values themselves, and a
	 * wrong cast fails with ClassCastException where the value is read.
	 */
	private List<Map<String, Object>> alarmItems;
	/**
	 * Raw JSON text kept as a String and not parsed here, so malformed content is found only by
	 * whatever parses it.
	 */
	private String detectedDetailJson;

	public String getClientIntfId() {
		return clientIntfId;
	}

	public void setClientIntfId(String clientIntfId) {
		this.clientIntfId = clientIntfId;
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getPortType() {
		return portType;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIntfSerial() {
		return intfSerial;
	}

	public void setIntfSerial(String intfSerial) {
		this.intfSerial = intfSerial;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMakeName() {
		return makeName;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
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

	public String getIntfType() {
		return intfType;
	}

	public void setIntfType(String intfType) {
		this.intfType = intfType;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}

	/**
	 * Boxed, so besides 1 and 0 it can be null; a test like getIsIgnored() == 1 unboxes and throws
	 * NullPointerException on null, while Integer.valueOf(1).equals(getIsIgnored()) does not.
	 */
	public Integer getIsIgnored() {
		return isIgnored;
	}

	public void setIsIgnored(Integer isIgnored) {
		this.isIgnored = isIgnored;
	}

	public List<String> getPrinterStatus() {
		return printerStatus;
	}

	public void setPrinterStatus(List<String> printerStatus) {
		this.printerStatus = printerStatus;
	}

	public List<Map<String, Object>> getAlarmItems() {
		return alarmItems;
	}

	public void setAlarmItems(List<Map<String, Object>> alarmItems) {
		this.alarmItems = alarmItems;
	}

	public String getDetectedDetailJson() {
		return detectedDetailJson;
	}

	public void setDetectedDetailJson(String detectedDetailJson) {
		this.detectedDetailJson = detectedDetailJson;
	}
}
