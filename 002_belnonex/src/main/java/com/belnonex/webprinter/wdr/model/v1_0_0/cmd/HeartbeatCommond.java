/*
 * HEARTBEAT command carrying a client sn and a gateway flag; the constructor fixes the name
 * through AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class HeartbeatCommond extends AbstractCommand {

	private static final long serialVersionUID = 621572567679062083L;

	public static final String COMMAND = "HEARTBEAT";

	private String clientSn;
	/**
	 * Primitive boolean, so an unset flag reads as false, not null.
	 */
	private boolean gateway;

	public HeartbeatCommond() {
		super(COMMAND);
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

	public boolean isGateway() {
		return gateway;
	}

	public void setGateway(boolean gateway) {
		this.gateway = gateway;
	}
}
