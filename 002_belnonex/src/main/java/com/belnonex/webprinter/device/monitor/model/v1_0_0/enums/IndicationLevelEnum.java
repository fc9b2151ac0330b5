/*
 * Defines three severity levels, normal, warning and fault, carrying the integer codes 0, 1 and 2;
 * getById maps a code back to its constant.
 */
package com.belnonex.webprinter.device.monitor.model.v1_0_0.enums;

public enum IndicationLevelEnum {
	/**
	 * 正常
	 */
	NORMAL(0),
	/**
	 * 警告
	 */
	WARNING(1),

	/**
	 * 故障
	 */
	FAULT(2);

	private int level;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	private IndicationLevelEnum(int level) {
		this.setLevel(level);
	}

	public static IndicationLevelEnum getById(int level) {
		for (IndicationLevelEnum e : IndicationLevelEnum.values()) {
			if (e.getLevel() == level) {
				return e;
			}
		}
		// A code that matches no constant's level returns null.
		return null;
	}
}
