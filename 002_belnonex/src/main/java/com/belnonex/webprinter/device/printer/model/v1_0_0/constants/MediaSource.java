package com.belnonex.webprinter.device.printer.model.v1_0_0.constants;

/**
 * 来源方式
 */
public enum MediaSource {
	/** 字符串 */
	STRING,
	/** Base64编码的文本 */
	BASE64,
	/** 网络地址 */
	URL,
	/** 本地地址 */
	FILE;
}
