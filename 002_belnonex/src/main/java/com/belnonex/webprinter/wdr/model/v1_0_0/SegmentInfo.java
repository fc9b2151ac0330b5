/*
 * Serializable pair of address strings that bound a segment; neither end is parsed or compared
 * here, so format and order are up to callers.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;

/**
 * A range of IPv4 addresses, both ends included.
 */
public class SegmentInfo implements Serializable {

	private static final long serialVersionUID = 237100556044265407L;

	private String fromIp;
	private String toIp;

	public String getFromIp() {
		return fromIp;
	}

	public void setFromIp(String fromIp) {
		this.fromIp = fromIp;
	}

	public String getToIp() {
		return toIp;
	}

	public void setToIp(String toIp) {
		this.toIp = toIp;
	}
}
