/*
 * Serializable type carrying no data of its own beyond serialVersionUID.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import java.io.Serializable;

public class DriverInfo implements Serializable {

	private static final long serialVersionUID = 263984113823649354L;
}
