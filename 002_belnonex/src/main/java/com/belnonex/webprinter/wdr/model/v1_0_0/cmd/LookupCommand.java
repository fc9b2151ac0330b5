package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

/**
 * Asks a peer for the route to the peer with the given serial number; the reply says "found" and carries the route as its path.
 */
public class LookupCommand extends AbstractCommand {

	private static final long serialVersionUID = 779296611797401044L;

	public static final String COMMAND = "LOOKUP";

	private String lookupSn;
	private WdrRoute route;

	public LookupCommand() {
		super(COMMAND);
	}

	public String getLookupSn() {
		return lookupSn;
	}

	public void setLookupSn(String lookupSn) {
		this.lookupSn = lookupSn;
	}

	public WdrRoute getRoute() {
		return route;
	}

	public void setRoute(WdrRoute route) {
		this.route = route;
	}
}
