/*
 * Holds a single client serial number as a serializable bean, read and written through one getter
 * and setter pair.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;

public class WdrClient implements Serializable {

	private static final long serialVersionUID = -677522567216319875L;
	private String clientSn;

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}


}
