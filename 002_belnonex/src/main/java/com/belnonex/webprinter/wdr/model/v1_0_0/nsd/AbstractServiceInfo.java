package com.belnonex.webprinter.wdr.model.v1_0_0.nsd;

import java.io.Serializable;

/**
 * A service found on the local network, at its address.
 */
public class AbstractServiceInfo implements Serializable {

	private static final long serialVersionUID = 518853191168445893L;

	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
