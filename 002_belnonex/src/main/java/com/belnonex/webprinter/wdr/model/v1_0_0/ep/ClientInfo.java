package com.belnonex.webprinter.wdr.model.v1_0_0.ep;

import java.io.Serializable;

public class ClientInfo implements Serializable {

	private static final long serialVersionUID = 934353562144024319L;

	private String sn;
	private String name;
	private String ip;
	private String os;
	private String osUser;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsUser() {
		return osUser;
	}

	public void setOsUser(String osUser) {
		this.osUser = osUser;
	}
}
