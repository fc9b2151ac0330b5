/*
 * Wraps another command for broadcast, together with a query string, a broadcast id and a route,
 * under the fixed name WDR_BCAST. Because nestedCommand is typed as the Command interface, any
 * command, including another BroadcastCommand, can be nested, and serializing the wrapper
 * serializes the nested command as well.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

public class BroadcastCommand extends AbstractCommand {
	private static final long serialVersionUID = -7150815049912837898L;
	public static final String COMMAND = "WDR_BCAST";
	private String query;
	private Command nestedCommand;

	private String broadcastId;
	private WdrRoute route;
	public WdrRoute getRoute() {
		return route;
	}

	public void setRoute(WdrRoute route) {
		this.route = route;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public Command getNestedCommand() {
		return nestedCommand;
	}

	public void setNestedCommand(Command nestedCommand) {
		this.nestedCommand = nestedCommand;
	}

	public BroadcastCommand() {
		super(COMMAND);
	}

}
