package com.belnonex.webprinter.device.printer.model.v1_0_0;

import java.io.Serializable;

/**
 * How a document is printed: the choices a printer offers (PrinterCapability lists them) and the
 * number of pages put on one sheet.
 */
public class PrinterConfig implements Serializable {

	private static final long serialVersionUID = 2801961472205093118L;

	public enum Color {
		COLOR, MONOCHROME
	}

	public enum Side {
		ONESIDE, DUPLEX, TUMBLE
	}

	public enum Orientation {
		PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
	}

	public enum Quality {
		DRAFT, LOW, NORMAL, HIGH
	}

	public enum Collate {
		COLLATE, UNCOLLATE
	}

	private Integer pagesPerSheet;

	public Integer getPagesPerSheet() {
		return pagesPerSheet;
	}

	public void setPagesPerSheet(Integer pagesPerSheet) {
		this.pagesPerSheet = pagesPerSheet;
	}
}
