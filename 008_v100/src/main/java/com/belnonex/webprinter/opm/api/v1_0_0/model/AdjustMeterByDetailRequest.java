/*
 * Serializable holder of three string fields (a meter id, a raw JSON text and a remark), set and
 * read through plain accessors with no checks or parsing.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import java.io.Serializable;

public class AdjustMeterByDetailRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String meterId;
	/**
	 * Kept as a raw string; nothing here parses or validates it.
	 */
	private String originJson; 
	private String adjustRemark;

	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public String getOriginJson() {
		return originJson;
	}
	public void setOriginJson(String originJson) {
		this.originJson = originJson;
	}
	public String getAdjustRemark() {
		return adjustRemark;
	} 
	public void setAdjustRemark(String adjustRemark) {
		this.adjustRemark = adjustRemark;
	} 
	
}
