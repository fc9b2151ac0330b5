/*
 * Signals a license failure, passing an error code and a message to AbstractException.
 */
package com.belnonex.webprinter.exception.v1_0_0;

public class LicenseException extends AbstractException {

	private static final long serialVersionUID = 4504596502767216492L;

	public LicenseException(String code, String message) {
		super(code, message);
	}

}
