/*
 * Unchecked exception with no fields and only the implicit default constructor; it is not the
 * java.util.concurrent type.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.ex;

public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 5326541823285359592L;

}
