/*
 * Serializable holder for a meter adjustment given as separate mono and color values, plus the
 * meter id and a remark; the accessors store and return values unchanged.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.model;

import java.io.Serializable;

public class AdjustMeterRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String meterId;
	/**
	 * Boxed Integer rather than int, so either adjustment can be left null, which stays distinct
	 * from 0.
	 */
	private Integer adjustMono;
	private Integer adjustColor; 
	private String adjustRemark;

	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public Integer getAdjustMono() {
		return adjustMono;
	}
	public void setAdjustMono(Integer adjustMono) {
		this.adjustMono = adjustMono;
	}
	public Integer getAdjustColor() {
		return adjustColor;
	} 
	public void setAdjustColor(Integer adjustColor) {
		this.adjustColor = adjustColor;
	}
	public String getAdjustRemark() {
		return adjustRemark;
	} 
	public void setAdjustRemark(String adjustRemark) {
		this.adjustRemark = adjustRemark;
	} 
	
}
