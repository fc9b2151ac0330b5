package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import java.io.Serializable;

public class IndicationItem implements Serializable {

	private static final long serialVersionUID = 469904367475249020L;

	/**
	 * The item's key, e.g. "ink.BK": the readings of one item over time share it.
	 */
	private String code;
	private String name;
	/**
	 * The supply's colour, "#RRGGBB".
	 */
	private String color;
	/**
	 * 0 when value tells what is left, 1 when it tells what is used against the capacity.
	 */
	private Integer supplyClass;
	/**
	 * toner, ink, inkCartridge, inkRibbon, wasteToner, wasteInk, opc, developer, fuserOil, other or
	 * unknown.
	 */
	private String supplyType;
	private Indication value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Integer getSupplyClass() {
		return supplyClass;
	}

	public void setSupplyClass(Integer supplyClass) {
		this.supplyClass = supplyClass;
	}

	public String getSupplyType() {
		return supplyType;
	}

	public void setSupplyType(String supplyType) {
		this.supplyType = supplyType;
	}

	public Indication getValue() {
		return value;
	}

	public void setValue(Indication value) {
		this.value = value;
	}
}
