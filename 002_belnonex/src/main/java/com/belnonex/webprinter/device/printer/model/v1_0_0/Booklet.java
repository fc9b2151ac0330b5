/*
 * Holds booklet print options, whether to draw a border line and which orientation to use,
 * defaulting to no border line and portrait.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

public class Booklet implements Serializable {
	private static final long serialVersionUID = 7468383216631484903L;

	public Booklet() {
	}

	private boolean borderLine = false;
	private PrinterConfig.Orientation orientation = PrinterConfig.Orientation.PORTRAIT;

	public boolean isBorderLine() {
		return borderLine;
	}

	public void setBorderLine(boolean borderLine) {
		this.borderLine = borderLine;
	}

	public PrinterConfig.Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(PrinterConfig.Orientation orientation) {
		this.orientation = orientation;
	}
}
