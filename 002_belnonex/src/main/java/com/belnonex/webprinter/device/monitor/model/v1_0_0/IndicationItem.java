package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import java.io.Serializable;

/**
 * One monitored part of a device, such as a toner or an ink. Items are stored as JSON and read back
 * by the keys code, supplyClass and value (value and capacity inside), so the field names are part
 * of the stored form.
 */
public class IndicationItem implements Serializable {

	private static final long serialVersionUID = 469904367475249020L;

	/**
	 * Stays the same from one collection to the next for the same part.
	 */
	private String code;
	private String name;
	/**
	 * The colour as "#RRGGBB", or null.
	 */
	private String color;
	/**
	 * 0: the value is what is left (a toner); 1: the value is what is filled (a waste receptacle).
	 */
	private Integer supplyClass;
	/**
	 * The Printer-MIB supply type name: toner, ink, inkCartridge, inkRibbon, wasteInk, ...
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
