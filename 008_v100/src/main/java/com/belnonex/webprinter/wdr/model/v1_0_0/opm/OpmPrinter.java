/*
 * Describes one managed printer as a mutable bean and nests its interfaces as a list of OpmIntf,
 * so one object can carry a printer together with all of its interfaces. Getters and setters store
 * and return values unchanged, with no checks. ipAddress, intfSerial and modelName appear both
 * here and on OpmIntf, and nothing here keeps the printer's values in step with those of its
 * interfaces.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A physical printer that OPM manages, a row of t_opm_printer; intfs are its interfaces
 * (t_opm_intf).
 */
public class OpmPrinter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String printerId;
	private String printerDescription;
	private String printerType;
	private String printerName;
	private String placeLocation;
	private String ipAddress;
	private String intfSerial;
	private String modelName;
	/**
	 * printerJson is kept as raw text; nothing in this class parses or checks it.
	 */
	private String printerJson;
	/**
	 * 1 online, 0 offline.
	 */
	private Integer onlineStatus;
	private Date onlineTime;
	private Date enabledTime;
	/**
	 * intfs is null until set. setIntfs keeps the caller's list itself and getIntfs hands that
	 * same list back, so adding to it from either side changes this printer's interfaces.
	 */
	private List<OpmIntf> intfs;

	public String getPrinterId() {
		return printerId;
	}

	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}

	public String getPrinterDescription() {
		return printerDescription;
	}

	public void setPrinterDescription(String printerDescription) {
		this.printerDescription = printerDescription;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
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

	public String getPrinterJson() {
		return printerJson;
	}

	public void setPrinterJson(String printerJson) {
		this.printerJson = printerJson;
	}

	public Integer getOnlineStatus() {
		return onlineStatus;
	}

	/**
	 * The setter accepts any Integer, including null, not only the 1 and 0 listed on the field.
	 */
	public void setOnlineStatus(Integer onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public Date getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(Date onlineTime) {
		this.onlineTime = onlineTime;
	}

	public Date getEnabledTime() {
		return enabledTime;
	}

	public void setEnabledTime(Date enabledTime) {
		this.enabledTime = enabledTime;
	}

	public List<OpmIntf> getIntfs() {
		return intfs;
	}

	public void setIntfs(List<OpmIntf> intfs) {
		this.intfs = intfs;
	}
}
