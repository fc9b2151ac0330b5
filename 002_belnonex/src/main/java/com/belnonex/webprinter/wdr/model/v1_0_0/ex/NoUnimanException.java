/*
 * Unchecked exception whose message is prefixed by a code.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.ex;

public class NoUnimanException  extends RuntimeException {

	private static final long serialVersionUID = 5345292615986764589L;

	private String code;

	public NoUnimanException(String code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * With code E1 and message down, this gives E1-down; a null part prints as null.
	 */
	@Override
	public String getMessage() {
		return code + "-" + super.getMessage();
	}
	
}
