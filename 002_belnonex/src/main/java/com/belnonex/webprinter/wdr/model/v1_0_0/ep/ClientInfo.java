/*
 * Serializable snapshot of one client: sn, name, ip, os and os user, version, a driverInstalled
 * string, the time of the last update and a boxed status code. Getters and setters pass values
 * through unchanged.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.ep;

import java.io.Serializable;
import java.util.Date;

public class ClientInfo implements Serializable {

	private static final long serialVersionUID = 934353562144024319L;

	private String sn;
	private String name;
	private String ip;
	private String os;
	private String osUser;
	private String version;
	/**
	 * Held as a String rather than a boolean, so the set of possible values is whatever the writer
	 * supplies; nothing here parses it.
	 */
	private String driverInstalled;
	/**
	 * The getter returns the stored Date object itself, so mutating that Date changes this
	 * snapshot.
	 */
	private Date updatedDate;
	/**
	 * 1 when the client is connected, 0 when not.
	 */
	private Integer status;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDriverInstalled() {
		return driverInstalled;
	}

	public void setDriverInstalled(String driverInstalled) {
		this.driverInstalled = driverInstalled;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
