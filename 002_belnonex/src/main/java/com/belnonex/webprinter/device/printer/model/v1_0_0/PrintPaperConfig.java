/*
 * Describes one paper by name, description, size and margins, with a flag marking papers that are
 * the printer's own. It has no logic: every field is set and read only through its accessor pair.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

/**
 * A paper size in millimetres, with the printable area's left and top margins; system papers are
 * the printer's own.
 */
public class PrintPaperConfig implements Serializable {

	private static final long serialVersionUID = 25817962481206752L;

	private String name;
	private String description;
	/**
	 * Size and margins are boxed so any of them can be absent. Unboxing an unset one into a double
	 * throws NullPointerException.
	 */
	private Double width;
	private Double height;
	private Double left;
	private Double top;
	/**
	 * A primitive, so a paper never marked defaults to false, meaning not a system paper.
	 */
	private boolean system;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getWidth() {
		return width;
	}

	public void setWidth(Double width) {
		this.width = width;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Double getLeft() {
		return left;
	}

	public void setLeft(Double left) {
		this.left = left;
	}

	public Double getTop() {
		return top;
	}

	public void setTop(Double top) {
		this.top = top;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}
}
