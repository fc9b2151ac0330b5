package com.belnonex.webprinter.device.printer.model.v1_0_0.constants;

/** Html渲染引擎 */
public enum HtmlRenderType {
	/** Chromium内核 */
	CHROMIUM,
	/** WebKit内核 */
	WEBKIT,
	/** 过时的，不推荐 */
	LEGACY
}
