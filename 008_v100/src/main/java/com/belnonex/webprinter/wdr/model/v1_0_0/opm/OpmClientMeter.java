/*
 * Carries one meter reading reported by a client as a mutable bean whose getters and setters store
 * and return values unchanged. BatchCreateClientMeterCommand sends a list of these, and Java
 * serialization can carry them.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.opm;

import java.io.Serializable;
import java.util.Date;

/**
 * A meter reading that a client sends for a printer, a row of t_opm_client_meter.
 */
public class OpmClientMeter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientMeterId;
	private String clientSn;
	private String deviceName;
	private String printerSerial;
	/**
	 * Both counts are Integer and null until set, so a reading may carry one count without the
	 * other; unboxing a missing one throws NullPointerException.
	 */
	private Integer monoCnt;
	private Integer colorCnt;
	/**
	 * The Date fields hold the caller's own object, so later changes to that object show through
	 * this bean.
	 */
	private Date createdTime;
	private Date updatedTime;

	public String getClientMeterId() {
		return clientMeterId;
	}

	public void setClientMeterId(String clientMeterId) {
		this.clientMeterId = clientMeterId;
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getPrinterSerial() {
		return printerSerial;
	}

	public void setPrinterSerial(String printerSerial) {
		this.printerSerial = printerSerial;
	}

	public Integer getMonoCnt() {
		return monoCnt;
	}

	public void setMonoCnt(Integer monoCnt) {
		this.monoCnt = monoCnt;
	}

	public Integer getColorCnt() {
		return colorCnt;
	}

	public void setColorCnt(Integer colorCnt) {
		this.colorCnt = colorCnt;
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
