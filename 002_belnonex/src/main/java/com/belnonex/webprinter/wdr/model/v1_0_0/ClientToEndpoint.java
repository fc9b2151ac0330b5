/*
 * Serializable record of a client's link to an endpoint: the sn, ip and name it is known by,
 * whether connecting is enabled, numeric status, method and source codes, and a password. Plain
 * getters and setters store and return each field as given, with no checks, and toString renders
 * all of them for logging.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.ep.AbstractEntity;

import java.io.Serializable;

/**
 * Serializable entity whose Boolean and Integer fields are boxed, so each starts null and null
 * means "not set" rather than false or 0.
 */
public class ClientToEndpoint extends AbstractEntity implements Serializable {

	/**
	 * Fixed so that Java serialization keeps accepting streams written with this class; changing
	 * it makes older serialized instances fail to load.
	 */
	private static final long serialVersionUID = -901640862438520955L;

	private String sn;
	private String ip;
	private String endpointName;
	private Boolean connectEnabled;
	private Integer status;
	private Integer connectMethod;
	private Integer connectSource;
	private String password;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * The accessors for endpointName are named getName and setName, so bean-based mappers expose
	 * the property as name, while toString still labels it endpointName.
	 */
	public String getName() {
		return endpointName;
	}

	public void setName(String endpointName) {
		this.endpointName = endpointName;
	}

	public Boolean getConnectEnabled() {
		return connectEnabled;
	}

	public void setConnectEnabled(Boolean connectEnabled) {
		this.connectEnabled = connectEnabled;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getConnectMethod() {
		return connectMethod;
	}

	public void setConnectMethod(Integer connectMethod) {
		this.connectMethod = connectMethod;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public Integer getConnectSource() {
		return connectSource;
	}

	public void setConnectSource(Integer connectSource) {
		this.connectSource = connectSource;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// String concatenation prints any unset field as the text null instead of throwing.
		return "ClientToEndpoint [sn=" + sn + ", ip=" + ip + ", endpointName=" + endpointName + ", connectEnabled="
				+ connectEnabled + ", status=" + status + ", connectMethod=" + connectMethod + ", connectSource="
				+ connectSource + ", password=" + password + "]";
	}


}
