/*
 * Serializable server entry: an sn plus address strings; the setter keeps the caller's list
 * itself, so later changes to that list show in getIpAddress.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;
import java.util.List;

public class ServerInfo implements Serializable {

	private static final long serialVersionUID = 322447159800781396L;

	private String sn;
	private List<String> ipAddress;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public List<String> getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(List<String> ipAddress) {
		this.ipAddress = ipAddress;
	}
}
