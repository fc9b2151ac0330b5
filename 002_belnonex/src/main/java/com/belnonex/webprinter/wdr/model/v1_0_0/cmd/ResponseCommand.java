package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.route.WdrRoute;

import java.util.Map;

/**
 * The answer to a request: its data, the route back (path) and, for an answer to a broadcast, the
 * broadcast's id.
 */
public class ResponseCommand extends AbstractCommand {

	private static final long serialVersionUID = 546236981727844914L;

	public static final String COMMAND = "WDR_RSP";

	private Map<String, Object> data;
	private WdrRoute path;
	private String broadcastId;

	public ResponseCommand() {
		super(COMMAND);
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public WdrRoute getPath() {
		return path;
	}

	public void setPath(WdrRoute path) {
		this.path = path;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}
}
