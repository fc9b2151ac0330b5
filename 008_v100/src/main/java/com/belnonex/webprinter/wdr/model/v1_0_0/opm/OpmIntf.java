/*
 * Describes one interface of a printer as a mutable bean. OpmPrinter holds these objects in its
 * intfs list, and each one also has its own printerId field; nothing here keeps the two in step.
 * Getters and setters only store and return values, with no validation.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm;

import java.io.Serializable;
import java.util.Date;

/**
 * An interface (USB or network) of a physical printer, a row of t_opm_intf.
 */
public class OpmIntf implements Serializable {

	/**
	 * Stays 1L so that serialized instances keep matching this class; changing it breaks reading
	 * streams written under the old value.
	 */
	private static final long serialVersionUID = 1L;

	private String intfId;
	private String printerId;
	private String intfSerial;
	private String intfType;
	private String modelName;
	private String makeName;
	private String portType;
	private String portName;
	/**
	 * ipAddress is a plain String with no format check, so any text, or null, is kept as given.
	 */
	private String ipAddress;
	/**
	 * The Date fields are stored by reference rather than copied, so a caller that later mutates
	 * the Date it passed in changes this record too.
	 */
	private Date createdTime;
	private Date updatedTime;

	public String getIntfId() {
		return intfId;
	}

	public void setIntfId(String intfId) {
		this.intfId = intfId;
	}

	public String getPrinterId() {
		return printerId;
	}

	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}

	public String getIntfSerial() {
		return intfSerial;
	}

	public void setIntfSerial(String intfSerial) {
		this.intfSerial = intfSerial;
	}

	public String getIntfType() {
		return intfType;
	}

	public void setIntfType(String intfType) {
		this.intfType = intfType;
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
}
