/*
 * Lists the two actions a sensitive field can be given: REMOVE or ENCTYPT.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.desensitive;

public enum DesensitiveAction {
	/**
	 * 去掉该字段
	 */
	REMOVE,

	/**
	 * 对该字段进行加密截取
	 */
	ENCTYPT
}
