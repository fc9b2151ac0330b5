package com.belnonex.webprinter.device.printer.model.v1_0_0.constants;

/** PDF渲染方式 */
public enum PdfRenderType {
	/** 直接渲染 */
	DIRECT,
	/** 借助内置Web渲染 */
	WEB;
}
