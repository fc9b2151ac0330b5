/*
 * Names one media tray of a printer together with its integer index, in a Serializable bean.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

public class PrinterMediaTray implements Serializable {

	private static final long serialVersionUID = 900839691679310115L;

	/**
	 * A primitive that starts at 0, so an unset tray and a tray at index 0 read the same.
	 */
	private int index;
	private String name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
