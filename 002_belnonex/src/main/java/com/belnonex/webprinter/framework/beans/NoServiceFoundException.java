/*
 * Thrown when no registered bean fits a proxy call. As a NullPointerException it is unchecked and
 * needs no throws clause.
 */
package com.belnonex.webprinter.framework.beans;

public class NoServiceFoundException extends NullPointerException {

	private static final long serialVersionUID = -7772996125272079225L;

	public NoServiceFoundException() {
		super();
	}

	public NoServiceFoundException(String s) {
		super(s);
	}

}
