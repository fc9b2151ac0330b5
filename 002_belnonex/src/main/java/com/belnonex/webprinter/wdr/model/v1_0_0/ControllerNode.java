/*
 * Serializable holder of one controller's sn, read and written through a plain getter and setter
 * with no checks.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;

public class ControllerNode implements Serializable {

	private static final long serialVersionUID = 469312236363500622L;

	private String controllerSn;

	public String getControllerSn() {
		return controllerSn;
	}

	public void setControllerSn(String controllerSn) {
		this.controllerSn = controllerSn;
	}
}
