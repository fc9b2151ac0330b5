/*
 * Enumerates page colour kinds: monochrome, colour or blank.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.constants;

public enum PDPageColorEnum {
	MONO,COLOR,BLANK;
}
