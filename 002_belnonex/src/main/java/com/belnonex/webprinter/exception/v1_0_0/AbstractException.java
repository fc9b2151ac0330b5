package com.belnonex.webprinter.exception.v1_0_0;

/**
 * An exception whose message starts with its error code (see ErrorCodeDefine), so that the code
 * still shows when only the message reaches the other side.
 */
public abstract class AbstractException extends Exception {

	private static final long serialVersionUID = -2316403393307263526L;

	public AbstractException(String code, String message) {
		super(code + message);
	}
}
