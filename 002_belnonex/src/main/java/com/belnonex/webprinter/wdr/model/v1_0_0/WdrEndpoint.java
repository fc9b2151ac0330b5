package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;
import java.net.URI;

/**
 * A WDR server this client connects to: its address, its password (empty when the frames are not
 * encrypted), its serial number and name once logged in.
 */
public class WdrEndpoint implements Serializable {

	private static final long serialVersionUID = 209261610777926410L;

	private URI uri;
	private String password;
	private String clientSn;
	private String name;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
