/*
 * Enumerates media formats, with an UNKNOWN value alongside the concrete document and image types.
 */
package com.belnonex.webprinter.device.printer.model.v1_0_0.constants;

public enum MediaFormat {
	HTML,PNG,JPG,PDF,BMP,WORD,EXCEL,PPT,TEXT,UNKNOWN,WPS,POSTSCRIPT;

}
