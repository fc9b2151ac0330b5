/*
 * Summarises which paper sizes, color modes and sides a printer offers as plain boolean flags,
 * with getters and setters only.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

public class PrinterSummary implements Serializable {
	private static final long serialVersionUID = -5800102320400309210L;

	public PrinterSummary() {
	}

	/**
	 * Size flags all start false and are set independently; nothing here keeps them consistent
	 * with each other.
	 */
	private boolean a3;

	private boolean a4;

	private boolean a5;

	private boolean inch6;

	private boolean inch7;

	private boolean color;

	/**
	 * Defaults to true, so a new summary reports monochrome support while color stays false until
	 * set.
	 */
	private boolean monochrome = true;

	/**
	 * Defaults to true, so one-sided printing is reported unless cleared, while duplex starts
	 * false.
	 */
	private boolean oneside = true;

	private boolean duplex;

	public boolean isA3() {
		return a3;
	}

	public void setA3(boolean a3) {
		this.a3 = a3;
	}

	public boolean isA4() {
		return a4;
	}

	public void setA4(boolean a4) {
		this.a4 = a4;
	}

	public boolean isA5() {
		return a5;
	}

	public void setA5(boolean a5) {
		this.a5 = a5;
	}

	public boolean isInch6() {
		return inch6;
	}

	public void setInch6(boolean inch6) {
		this.inch6 = inch6;
	}

	public boolean isInch7() {
		return inch7;
	}

	public void setInch7(boolean inch7) {
		this.inch7 = inch7;
	}

	public boolean isColor() {
		return color;
	}

	public void setColor(boolean color) {
		this.color = color;
	}

	public boolean isMonochrome() {
		return monochrome;
	}

	public void setMonochrome(boolean monochrome) {
		this.monochrome = monochrome;
	}

	public boolean isOneside() {
		return oneside;
	}

	public void setOneside(boolean oneside) {
		this.oneside = oneside;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}
}
