package com.belnonex.webprinter.utils;

/**
 * The parts of a URL as RequestParser splits it: protocol, domain, port, the context and the path
 * behind it.
 */
public class RequestMeta {

	private String protocol;
	private String domain;
	private int port;
	private String context;
	private String path;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
