/*
 * Wraps one type string, null until set, in a Serializable bean with a fixed serial version.
 */
package com.belnonex.webprinter.device.model.v1_0_0;

import java.io.Serializable;

public class DeviceType implements Serializable {

	private static final long serialVersionUID = 1126925175256373886L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
