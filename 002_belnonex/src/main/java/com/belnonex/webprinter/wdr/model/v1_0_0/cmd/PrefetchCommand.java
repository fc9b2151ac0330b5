/*
 * PREFETCH command carrying a url and a checksum string as given; neither is parsed or validated
 * here, and this class does not fix the checksum's algorithm.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class PrefetchCommand extends AbstractCommand {

	private static final long serialVersionUID = 355460598696616881L;

	public static final String COMMAND = "PREFETCH";

	private String url;
	private String checksum;

	public PrefetchCommand() {
		super(COMMAND);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
}
