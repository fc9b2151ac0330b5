/*
 * Holds one meter reading of a printer as a mutable bean with two pairs of counts: the origin
 * counts with originJson beside them, and the adjust counts with the time and remark of the
 * adjustment. Getters and setters store and return values unchanged. Nothing here keeps the adjust
 * fields consistent with each other or with the origin counts, or limits meterSource to the values
 * listed on it.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm;

import java.io.Serializable;
import java.util.Date;

/**
 * A meter reading of a printer, a row of t_webprinter_opm_meter: the counts read (origin) and the
 * counts after a manual adjustment (adjust).
 */
public class OpmPrinterMeter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String meterId;
	private String printerId;
	private String printerName;
	private String ipAddress;
	private Date meterTime;
	/**
	 * The counts are Integer and null until set, and the adjust counts can be absent while the
	 * origin counts are present, so check for null before doing arithmetic.
	 */
	private Integer originColor;
	private Integer originMono;
	/**
	 * originJson is stored as text and is never parsed here.
	 */
	private String originJson;
	private Integer adjustColor;
	private Integer adjustMono;
	/**
	 * adjustTime and adjustRemark are independent of adjustColor and adjustMono; setting one does
	 * not set the others.
	 */
	private Date adjustTime;
	private String adjustRemark;
	/**
	 * SNMP, CRAWL, MANUAL, COUNTER or CLIENTSDK.
	 */
	private String meterSource;
	private Date createdTime;
	private Date updatedTime;

	public String getMeterId() {
		return meterId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}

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

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Date getMeterTime() {
		return meterTime;
	}

	public void setMeterTime(Date meterTime) {
		this.meterTime = meterTime;
	}

	public Integer getOriginColor() {
		return originColor;
	}

	public void setOriginColor(Integer originColor) {
		this.originColor = originColor;
	}

	public Integer getOriginMono() {
		return originMono;
	}

	public void setOriginMono(Integer originMono) {
		this.originMono = originMono;
	}

	public String getOriginJson() {
		return originJson;
	}

	public void setOriginJson(String originJson) {
		this.originJson = originJson;
	}

	public Integer getAdjustColor() {
		return adjustColor;
	}

	public void setAdjustColor(Integer adjustColor) {
		this.adjustColor = adjustColor;
	}

	public Integer getAdjustMono() {
		return adjustMono;
	}

	public void setAdjustMono(Integer adjustMono) {
		this.adjustMono = adjustMono;
	}

	public Date getAdjustTime() {
		return adjustTime;
	}

	public void setAdjustTime(Date adjustTime) {
		this.adjustTime = adjustTime;
	}

	public String getAdjustRemark() {
		return adjustRemark;
	}

	public void setAdjustRemark(String adjustRemark) {
		this.adjustRemark = adjustRemark;
	}

	public String getMeterSource() {
		return meterSource;
	}

	/**
	 * meterSource takes any String, including null or a value that is not in the list on the
	 * field.
	 */
	public void setMeterSource(String meterSource) {
		this.meterSource = meterSource;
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
