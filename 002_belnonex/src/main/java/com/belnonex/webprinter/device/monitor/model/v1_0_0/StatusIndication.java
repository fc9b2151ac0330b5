/*
 * Indication whose value is already an IndicationLevelEnum, plus free-text detail; its type tag is
 * "enum".
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;

public class StatusIndication extends Indication {

	private static final long serialVersionUID = -4284578103019271830L;
	public static final String TYPE = "enum";
	private IndicationLevelEnum value;
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public IndicationLevelEnum getValue() {
		return value;
	}

	public void setValue(IndicationLevelEnum value) {
		this.value = value;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * normal, warning, fault
	 */
	@Override
	public IndicationLevelEnum getMonitorStatus() {
		// Only WARNING and FAULT pass through as themselves. Any other constant, and a null value,
		// yield NORMAL, because == never matches null and no method is called on the value.
		IndicationLevelEnum status = IndicationLevelEnum.NORMAL;
		if (value == IndicationLevelEnum.WARNING) {
			status = IndicationLevelEnum.WARNING;
		}else if(value == IndicationLevelEnum.FAULT){
			status = IndicationLevelEnum.FAULT;
		}
		return status;
	}

}
