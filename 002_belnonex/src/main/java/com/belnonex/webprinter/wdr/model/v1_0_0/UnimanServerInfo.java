/*
 * Serializable region entry that nests SegmentInfo ranges and ServerInfo entries, so one object
 * carries a region's whole layout.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0;

import java.io.Serializable;
import java.util.List;

/**
 * A uniman region: the address ranges it serves and its servers.
 */
public class UnimanServerInfo implements Serializable {

	private static final long serialVersionUID = 371946341339368620L;

	private String region;
	/**
	 * Both lists are kept by reference and stay null until set, so readers should allow for a
	 * missing list.
	 */
	private List<SegmentInfo> segments;
	private List<ServerInfo> servers;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public List<SegmentInfo> getSegments() {
		return segments;
	}

	public void setSegments(List<SegmentInfo> segments) {
		this.segments = segments;
	}

	public List<ServerInfo> getServers() {
		return servers;
	}

	public void setServers(List<ServerInfo> servers) {
		this.servers = servers;
	}
}
