/*
 * Serializable request carrying a printer id, mono and color counter values, and a free-text
 * remark.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import java.io.Serializable;

/**
 * A meter reading typed in by hand for a printer.
 */
public class ManualMeterRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String printerId;
	/**
	 * Boxed Integers, so either counter may be null, meaning not given, rather than 0; no sign or
	 * range check is applied here.
	 */
	private Integer mono;
	private Integer color;
	private String remark;

	public String getPrinterId() {
		return printerId;
	}

	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}

	public Integer getMono() {
		return mono;
	}

	public void setMono(Integer mono) {
		this.mono = mono;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
