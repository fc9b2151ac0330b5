/*
 * Numeric indication whose value maps to a level through fixed thresholds; capacity is stored but
 * not read in that mapping.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;

public class PercentageIndication extends Indication {

	private static final long serialVersionUID = -6395116745696489087L;
	public static final String TYPE = "percent";
	private Integer value;// 50%
	/**
	 * What value is out of: 100 when value is a percentage.
	 */
	private Integer capacity;

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getCapacity() {
		return capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * Value 20 or more gives NORMAL, 5 to 19 gives WARNING, and anything below 5, negatives
	 * included, gives FAULT; for example, 12 gives WARNING. A null value throws
	 * NullPointerException when it is unboxed.
	 */
	@Override
	public IndicationLevelEnum getMonitorStatus() {
		IndicationLevelEnum status = IndicationLevelEnum.NORMAL;
		if (value >= 5 && value < 20) {
			status = IndicationLevelEnum.WARNING;
		} else if (value < 5) {
			status = IndicationLevelEnum.FAULT;
		}
		return status;
	}
}
