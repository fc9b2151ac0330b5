/*
 * Serializable record of a discovered service: its name, type, ip, port and key/value properties,
 * each stored as handed in.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.nsd;

import java.io.Serializable;
import java.util.Map;

/**
 * A service found on the local network by mDNS.
 */
public class NsdServiceEntity implements Serializable {

	private static final long serialVersionUID = 148242610514727655L;

	private String serviceName;
	private String type;
	private String ip;
	/**
	 * Primitive int, so an unset port reads as 0 rather than null.
	 */
	private int port;
	/**
	 * String-to-String map kept by reference; it is null until set.
	 */
	private Map<String, String> props;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Map<String, String> getProps() {
		return props;
	}

	public void setProps(Map<String, String> props) {
		this.props = props;
	}
}
